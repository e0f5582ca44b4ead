package org.talend.dataprep.api.dataset.statistics.number;

import org.talend.dataquality.statistics.type.DataTypeEnum;

import stubs.talend.ColumnAnalyzer;

/**
 * Stand-in for the Talend data preparation class of the same name (not served by a public registry): a histogram of
 * the numbers of each INTEGER or DOUBLE column.
 */
public class StreamNumberHistogramAnalyzer extends ColumnAnalyzer<StreamNumberHistogramStatistics> {
	public StreamNumberHistogramAnalyzer(DataTypeEnum[] types) {
		super(types, StreamNumberHistogramStatistics::new);
	}
}
