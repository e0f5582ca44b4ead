/*
 * Records a Scala Dataset.createGlobalTempView call as a table write in the model. handle gathers
 * the atom's classifier attachments, reads "viewName", qualifies it with the global temporary
 * prefix and passes it to Transformations.saveTable under a Hive connection with the
 * "CreateGlobalTempView" label.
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

public class Dataset_createGlobalTempView extends TransformationHandlerBase {
	/**
	 * Prefix placed before every view name this handler records, joined to it with a dot.
	 */
	private static String GLOBAL_TEMP = "global_temp";
	@Override
	protected List<MIRObject> handle(List<? extends ExecutionAtom> params, ExecutionAtom executionAtom, MIRModel model) {
		List<MIRClassifier> classifiers = new LinkedList<MIRClassifier>();
        // Only attachments that are MIRClassifier instances are collected; others are dropped.
        for (MIRObject attachment : executionAtom.getAttachments()) {
        	if (attachment instanceof MIRClassifier) {
        		classifiers.add((MIRClassifier) attachment);
        	}
        }
		String viewName = SparkUtil.getStringArgument(params, "viewName");
		// A view named "sales" is saved as "global_temp.sales"; unlike the local temp-view
		// handlers, the last argument here is false.
		return Transformations.saveTable(GLOBAL_TEMP + "." + viewName, new Transformations.ConnectionName("HIVE", "Hive"), "CreateGlobalTempView", classifiers, (MIRDiModel)model, false);
	}
}
