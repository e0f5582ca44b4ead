package org.talend.dataquality.common.inference;

import java.util.List;

/**
 * Stand-in for the Talend data quality interface of the same name (not served by a public registry): takes records
 * of values, one per column, and gives one result per column.
 */
public interface Analyzer<T> extends AutoCloseable {
	boolean analyze(String... record);

	List<T> getResult();
}
