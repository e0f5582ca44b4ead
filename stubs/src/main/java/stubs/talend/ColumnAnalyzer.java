package stubs.talend;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.talend.dataquality.common.inference.Analyzer;
import org.talend.dataquality.statistics.type.DataTypeEnum;

/**
 * Shared by the stand-ins for the Talend analyzers: one result per column, in column order, each fed the values of
 * its column together with the column's type. The results stay readable after close().
 */
public abstract class ColumnAnalyzer<T extends ColumnAnalyzer.Column> implements Analyzer<T> {
	public interface Column {
		void add(DataTypeEnum type, String value);
	}

	private final DataTypeEnum[] types;
	private final List<T> results = new ArrayList<>();

	protected ColumnAnalyzer(DataTypeEnum[] types, Supplier<T> column) {
		this.types = types;
		for (int i = 0; i < types.length; i++)
			results.add(column.get());
	}

	@Override
	public boolean analyze(String... record) {
		for (int i = 0; i < types.length; i++)
			results.get(i).add(types[i], record[i]);
		return true;
	}

	@Override
	public List<T> getResult() {
		return results;
	}

	@Override
	public void close() {
	}
}
