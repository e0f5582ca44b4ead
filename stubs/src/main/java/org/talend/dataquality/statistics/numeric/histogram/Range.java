package org.talend.dataquality.statistics.numeric.histogram;

/**
 * Stand-in for the Talend data quality class of the same name (not served by a public registry): the bounds of one
 * bin of a numeric histogram.
 */
public class Range {
	private final double lower, upper;

	public Range(double lower, double upper) {
		this.lower = lower;
		this.upper = upper;
	}

	public double getLower() {
		return lower;
	}

	public double getUpper() {
		return upper;
	}
}
