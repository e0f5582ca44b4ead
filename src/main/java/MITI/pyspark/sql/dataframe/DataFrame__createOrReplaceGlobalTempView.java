/*
 * Records a PySpark DataFrame.createOrReplaceGlobalTempView call in the model as a write to a
 * qualified view. handle filters the atom's attachments to classifiers, reads "name", prefixes it
 * with the global temporary qualifier and passes it to Transformations.saveTable with the
 * "CreateOrReplaceGlobalTempView" label.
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

public class DataFrame__createOrReplaceGlobalTempView extends TransformationHandlerBase {
	/**
	 * Prefix that qualifies every recorded view name.
	 */
	private static String GLOBAL_TEMP = "global_temp";
	@Override
	protected List<MIRObject> handle(List<? extends ExecutionAtom> params, ExecutionAtom executionAtom, MIRModel model) {
		List<MIRClassifier> classifiers = new LinkedList<MIRClassifier>();
        // Only MIRClassifier attachments are kept; an atom without them yields an empty list.
        for (MIRObject attachment : executionAtom.getAttachments()) {
        	if (attachment instanceof MIRClassifier) {
        		classifiers.add((MIRClassifier) attachment);
        	}
        }
		String viewName = SparkUtil.getStringArgument(params, "name");
		// A name "events" becomes "global_temp.events"; the flag is false, as for the Scala
		// global-view handlers.
		return Transformations.saveTable(GLOBAL_TEMP + "." + viewName, new Transformations.ConnectionName("HIVE", "Hive"), "CreateOrReplaceGlobalTempView", classifiers, (MIRDiModel)model, false);
	}
}
