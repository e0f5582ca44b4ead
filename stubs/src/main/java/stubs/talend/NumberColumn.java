package stubs.talend;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;
import org.talend.dataquality.statistics.type.DataTypeEnum;

/**
 * Shared by the stand-ins for the Talend numeric statistics: the values of an INTEGER or DOUBLE column that read as
 * the column's type, with their min, max and mean; other values and columns of other types are left out.
 */
public abstract class NumberColumn implements ColumnAnalyzer.Column {
	protected final DescriptiveStatistics values = new DescriptiveStatistics();

	public double getMin() {
		return values.getMin();
	}

	public double getMax() {
		return values.getMax();
	}

	public double getMean() {
		return values.getMean();
	}

	@Override
	public void add(DataTypeEnum type, String value) {
		if ((type == DataTypeEnum.INTEGER || type == DataTypeEnum.DOUBLE) && value != null) {
			try {
				values.addValue(type == DataTypeEnum.INTEGER ? Long.parseLong(value.trim()) : Double.parseDouble(value.trim()));
			} catch (NumberFormatException e) {
				// not of the column's type: left out
			}
		}
	}
}
