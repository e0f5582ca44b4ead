package org.talend.dataprep.api.dataset.statistics;

/**
 * Stand-in for the Talend data preparation class of the same name (not served by a public registry): the bounds of
 * one histogram bin (epoch milliseconds for dates).
 */
public class Range {
	private final double min, max;

	public Range(double min, double max) {
		this.min = min;
		this.max = max;
	}

	public double getMin() {
		return min;
	}

	public double getMax() {
		return max;
	}
}
