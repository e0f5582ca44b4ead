/*
 * Records a Scala Dataset.createOrReplaceGlobalTempView call in the model as a write to a
 * qualified view. handle filters the atom's attachments down to classifiers, reads "viewName",
 * prefixes it with the global temporary qualifier and passes everything to
 * Transformations.saveTable with the "CreateOrReplaceGlobalTempView" label.
 */
package MITI.org.apache.spark.sql;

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

public class Dataset_createOrReplaceGlobalTempView extends TransformationHandlerBase {
	/**
	 * Qualifier prepended to the view name, separated by a dot.
	 */
	private static String GLOBAL_TEMP = "global_temp";
	@Override
	protected List<MIRObject> handle(List<? extends ExecutionAtom> params, ExecutionAtom executionAtom, MIRModel model) {
		List<MIRClassifier> classifiers = new LinkedList<MIRClassifier>();
        // Attachments that are not MIRClassifier are skipped, so the list may be empty.
        for (MIRObject attachment : executionAtom.getAttachments()) {
        	if (attachment instanceof MIRClassifier) {
        		classifiers.add((MIRClassifier) attachment);
        	}
        }
		String viewName = SparkUtil.getStringArgument(params, "viewName");
		// For viewName "orders" the recorded name is "global_temp.orders"; the flag is false,
		// matching createGlobalTempView.
		return Transformations.saveTable(GLOBAL_TEMP + "." + viewName, new Transformations.ConnectionName("HIVE", "Hive"), "CreateOrReplaceGlobalTempView", classifiers, (MIRDiModel)model, false);
	}
}
