package org.talend.dataquality.statistics.numeric.summary;

import stubs.talend.NumberColumn;

/**
 * Stand-in for the Talend data quality class of the same name (not served by a public registry): min, max, mean,
 * sum and sample variance of a column's numbers.
 */
public class SummaryStatistics extends NumberColumn {
	public double getSum() {
		return values.getSum();
	}

	public double getVariance() {
		return values.getVariance();
	}
}
