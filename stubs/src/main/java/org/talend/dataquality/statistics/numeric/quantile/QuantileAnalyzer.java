package org.talend.dataquality.statistics.numeric.quantile;

import org.talend.dataquality.statistics.type.DataTypeEnum;

import stubs.talend.ColumnAnalyzer;

/**
 * Stand-in for the Talend data quality class of the same name (not served by a public registry): quantiles of the
 * numbers of each INTEGER or DOUBLE column.
 */
public class QuantileAnalyzer extends ColumnAnalyzer<QuantileStatistics> {
	public QuantileAnalyzer(DataTypeEnum[] types) {
		super(types, QuantileStatistics::new);
	}
}
