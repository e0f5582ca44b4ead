/*
 * Transformation that reads connection data sets and links its output data sets. Both are plain
 * links, so the data sets keep their parents.
 */
package MITI.sdk;

public class MIRReaderTransformation extends MIRTransformation {
	public boolean addConnectionDataSet(MIRConnectionDataSet connectionDataSet) {
		return add("ConnectionDataSet", connectionDataSet, "ReaderTransformation", 0);
	}

	public boolean addOutputTransformationDataSet(MIRTransformationDataSet transformationDataSet) {
		return add("OutputTransformationDataSet", transformationDataSet, "OutputOfTransformation", 0);
	}
}
