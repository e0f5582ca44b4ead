/*
 * Records a PySpark DataFrame.createGlobalTempView call as a table write in the model. handle
 * gathers the atom's classifier attachments, reads the "name" argument, prefixes it with the
 * global temporary qualifier and calls Transformations.saveTable with a Hive connection and the
 * "CreateGlobalTempView" label.
 */
package MITI.pyspark.sql.dataframe;

import MITI.bridges.spark.Import.SparkUtil;
import MITI.bridges.spark.common.Transformations;
import MITI.code.analyzer.ExecutionAtom;
import MITI.code.analyzer.TransformationHandlerBase;
import MITI.sdk.MIRClassifier;
import MITI.sdk.MIRDiModel;
import MITI.sdk.MIRModel;
import MITI.sdk.MIRObject;

import java.util.LinkedList;
import java.util.List;

public class DataFrame__createGlobalTempView extends TransformationHandlerBase {
	/**
	 * Qualifier joined to each view name with a dot.
	 */
	private static String GLOBAL_TEMP = "global_temp";
	@Override
	protected List<MIRObject> handle(List<? extends ExecutionAtom> params, ExecutionAtom executionAtom, MIRModel model) {
		List<MIRClassifier> classifiers = new LinkedList<MIRClassifier>();
        // Skips any attachment that is not an MIRClassifier.
        for (MIRObject attachment : executionAtom.getAttachments()) {
        	if (attachment instanceof MIRClassifier) {
        		classifiers.add((MIRClassifier) attachment);
        	}
        }
		String viewName = SparkUtil.getStringArgument(params, "name");
		// The Python argument is named "name", not "viewName"; "people" is recorded as
		// "global_temp.people", with the flag set to false.
		return Transformations.saveTable(GLOBAL_TEMP + "." + viewName, new Transformations.ConnectionName("HIVE", "Hive"), "CreateGlobalTempView", classifiers, (MIRDiModel)model, false);
	}
}
