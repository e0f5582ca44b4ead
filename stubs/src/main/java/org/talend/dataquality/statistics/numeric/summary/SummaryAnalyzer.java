package org.talend.dataquality.statistics.numeric.summary;

import org.talend.dataquality.statistics.type.DataTypeEnum;

import stubs.talend.ColumnAnalyzer;

/**
 * Stand-in for the Talend data quality class of the same name (not served by a public registry): summary
 * statistics of the numbers of each INTEGER or DOUBLE column.
 */
public class SummaryAnalyzer extends ColumnAnalyzer<SummaryStatistics> {
	public SummaryAnalyzer(DataTypeEnum[] types) {
		super(types, SummaryStatistics::new);
	}
}
