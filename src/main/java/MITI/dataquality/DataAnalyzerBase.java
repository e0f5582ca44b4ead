package MITI.dataquality;

import org.talend.dataquality.common.inference.Analyzer;

/**
 * Feeds records to the analyzers a subclass sets up; close() lets the subclass copy their results into the columns.
 */
abstract class DataAnalyzerBase implements AutoCloseable {
	ProfiledColumn[] columns;
	Analyzer<?>[] analyzers;

	/** One record, a value per column (null for none), to every analyzer; false if one of them skipped it. */
	boolean analyze(String... record) {
		boolean analyzed = true;
		for (Analyzer<?> analyzer : analyzers)
			analyzed &= analyzer.analyze(record);
		return analyzed;
	}

	abstract void closeInternal();

	@Override
	public void close() throws Exception {
		closeInternal();
		for (Analyzer<?> analyzer : analyzers)
			analyzer.close();
	}
}
