package org.talend.dataprep.api.dataset.statistics.date;

import java.util.List;

import org.talend.dataprep.api.dataset.ColumnMetadata;
import org.talend.dataprep.transformation.actions.date.DateParser;
import org.talend.dataquality.statistics.type.DataTypeEnum;

import stubs.talend.ColumnAnalyzer;

/**
 * Stand-in for the Talend data preparation class of the same name (not served by a public registry): a histogram of
 * the dates of each DATE column (told by the types), read with the parser.
 */
public class StreamDateHistogramAnalyzer extends ColumnAnalyzer<StreamDateHistogramStatistics> {
	public StreamDateHistogramAnalyzer(List<ColumnMetadata> columns, DataTypeEnum[] types, DateParser parser) {
		super(types, () -> new StreamDateHistogramStatistics(parser));
	}
}
