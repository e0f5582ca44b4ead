package org.talend.dataquality.statistics.quality;

import org.talend.dataquality.common.inference.ValueQualityStatistics;
import org.talend.dataquality.statistics.type.DataTypeEnum;

import stubs.talend.ColumnAnalyzer;

/**
 * Stand-in for the Talend data quality class of the same name (not served by a public registry): empty, valid and
 * invalid values of each column against the column's type.
 */
public class DataTypeQualityAnalyzer extends ColumnAnalyzer<ValueQualityStatistics> {
	public DataTypeQualityAnalyzer(DataTypeEnum... types) {
		super(types, ValueQualityStatistics::new);
	}
}
