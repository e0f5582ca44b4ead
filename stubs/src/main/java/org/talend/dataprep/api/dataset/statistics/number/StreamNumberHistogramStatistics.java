package org.talend.dataprep.api.dataset.statistics.number;

import java.util.LinkedHashMap;
import java.util.Map;

import org.talend.dataquality.statistics.numeric.histogram.Range;

import stubs.talend.NumberColumn;

/**
 * Stand-in for the Talend data preparation class of the same name (not served by a public registry): a column's
 * numbers in equal-width bins from min to max (the last bin holds max), with their min, max and mean.
 */
public class StreamNumberHistogramStatistics extends NumberColumn {
	private static final int BINS = 10;

	public long getNumberOfValues() {
		return values.getN();
	}

	/** BINS, one when all the numbers are equal, none without numbers. */
	public int getNumberOfBins() {
		return values.getN() == 0 ? 0 : getMin() == getMax() ? 1 : BINS;
	}

	/** The bins in order of their lower bound. */
	public Map<Range, Long> getHistogram() {
		int bins = getNumberOfBins();
		double min = getMin(), span = getMax() - min;
		long[] counts = new long[bins];
		for (double value : values.getValues())
			counts[bins == 1 ? 0 : Math.min(bins - 1, (int) ((value - min) * bins / span))]++;
		Map<Range, Long> histogram = new LinkedHashMap<>();
		for (int i = 0; i < bins; i++)
			histogram.put(new Range(min + span * i / bins, min + span * (i + 1) / bins), counts[i]);
		return histogram;
	}
}
