package org.talend.dataquality.statistics.numeric.quantile;

import stubs.talend.NumberColumn;

/**
 * Stand-in for the Talend data quality class of the same name (not served by a public registry): quantiles of a
 * column's numbers (NaN when it has none).
 */
public class QuantileStatistics extends NumberColumn {
	/** The quantile at this fraction (0 to 1) of the sorted numbers. */
	public double getQuantile(double fraction) {
		return values.getPercentile(fraction * 100);
	}

	public double getMedian() {
		return getQuantile(.5);
	}

	public double getLowerQuartile() {
		return getQuantile(.25);
	}

	public double getUpperQuartile() {
		return getQuantile(.75);
	}
}
