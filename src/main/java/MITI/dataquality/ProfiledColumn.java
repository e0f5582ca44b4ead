package MITI.dataquality;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A profiled column: how often each data type was seen, and the indicators, histogram and invalid values the
 * analyzers found.
 */
public class ProfiledColumn {
	public enum KeyProfilingIndicator {
		Min, Max, Mean, Median, LowerQuantile, UpperQuantile, Variance, Empty, Valid, Invalid;

		public String getName() {
			return name();
		}
	}

	private final String name;
	private final Map<ProfiledColumnDataType, Long> dataTypeFrequency = new EnumMap<>(ProfiledColumnDataType.class);
	private final Map<String, Object> keyProfilingIndicators = new LinkedHashMap<>();
	private List<HistogramItem> histogram;
	private Set<String> invalidValues;

	public ProfiledColumn(String name) {
		this.name = name;
	}

	/** The key seen most often; of equal counts, the first in the map's order. Null for an empty map. */
	static <T> T getSuggestedValue(Map<T, Long> frequency) {
		return frequency.entrySet().stream().max(Map.Entry.comparingByValue()).map(Map.Entry::getKey).orElse(null);
	}

	public Map<ProfiledColumnDataType, Long> getDataTypeFrequency() {
		return dataTypeFrequency;
	}

	public ProfiledColumnDataType getSuggestedDataType() {
		return getSuggestedValue(dataTypeFrequency);
	}

	void addKeyProfilingIndicator(String name, Object value) {
		keyProfilingIndicators.put(name, value);
	}

	void setHistogram(List<HistogramItem> histogram) {
		this.histogram = histogram;
	}

	void setInvalidValues(Set<String> invalidValues) {
		this.invalidValues = invalidValues;
	}

	@Override
	public String toString() {
		return name + " " + keyProfilingIndicators + ", histogram: " + histogram + ", invalid values: " + invalidValues;
	}
}
