/*
 * Stored procedure that owns at most one result data set and one parameters data set. Adding
 * another replaces and unlinks the previous one.
 */
package MITI.sdk;

public class MIRStoredProcedure extends MIROperation {
	public boolean addResultDataSet(MIRDataSet dataSet) {
		return add("ResultDataSet", dataSet, "^ResultOfOperation", ONE);
	}

	public MIRDataSet getResultDataSet() {
		return one("ResultDataSet");
	}

	public boolean addParametersDataSet(MIRDataSet dataSet) {
		return add("ParametersDataSet", dataSet, "^ParametersOfOperation", ONE);
	}

	public MIRDataSet getParametersDataSet() {
		return one("ParametersDataSet");
	}
}
