package org.talend.dataprep.api.dataset.statistics;

/**
 * Stand-in for the Talend data preparation class of the same name (not served by a public registry): one histogram
 * bin and the number of values in it.
 */
public class HistogramRange {
	private final Range range;
	private final long occurrences;

	public HistogramRange(Range range, long occurrences) {
		this.range = range;
		this.occurrences = occurrences;
	}

	public Range getRange() {
		return range;
	}

	public long getOccurrences() {
		return occurrences;
	}
}
