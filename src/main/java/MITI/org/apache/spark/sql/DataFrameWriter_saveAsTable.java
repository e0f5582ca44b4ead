/*
 * Records a Spark saveAsTable call as a table write in the model. handle collects the classifiers
 * attached to the execution atom, reads the "tableName" argument, and passes both to
 * Transformations.saveTable with a Hive connection and the "SaveAsTable" label.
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

public class DataFrameWriter_saveAsTable extends TransformationHandlerBase {
	@Override
	protected List<MIRObject> handle(List<? extends ExecutionAtom> params,
			ExecutionAtom executionAtom, MIRModel model) {
		List<MIRClassifier> classifiers = new LinkedList<MIRClassifier>();
        // Non-classifier attachments are ignored; the list keeps the order in which the atom
        // returns its attachments.
        for (MIRObject attachment : executionAtom.getAttachments()) {
        	if (attachment instanceof MIRClassifier) {
        		classifiers.add((MIRClassifier) attachment);
        	}
        }
		// The table name is read inline from the call's arguments, and the model is cast to
		// MIRDiModel, which fails with ClassCastException for any other model type.
		return Transformations.saveTable(SparkUtil.getStringArgument(params, "tableName"), new Transformations.ConnectionName("HIVE", "Hive"), "SaveAsTable", classifiers, (MIRDiModel)model, false);
	}
}
