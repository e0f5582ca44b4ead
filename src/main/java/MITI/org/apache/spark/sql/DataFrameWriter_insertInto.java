/*
 * Records a Spark insertInto call as a write to a named table in the model. handle reads the
 * "tableName" argument, gathers the classifiers attached to the execution atom, and hands both to
 * Transformations.saveTable with a Hive connection and the "InsertInto" label.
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

public class DataFrameWriter_insertInto extends TransformationHandlerBase {
    @Override
    protected List<MIRObject> handle(List<? extends ExecutionAtom> params, ExecutionAtom executionAtom, MIRModel model) {
        String tableName = SparkUtil.getStringArgument(params, "tableName");
        List<MIRClassifier> classifiers = new LinkedList<MIRClassifier>();
        // Only MIRClassifier attachments are kept, in their original order; any other attachment
        // is skipped, so an atom with no classifiers gives an empty list.
        for (MIRObject attachment : executionAtom.getAttachments()) {
        	if (attachment instanceof MIRClassifier) {
        		classifiers.add((MIRClassifier) attachment);
        	}
        }
        // The model must be an MIRDiModel or the cast throws ClassCastException; the final
        // argument is false here, as in the saveAsTable and global-view handlers.
        return Transformations.saveTable(tableName, new Transformations.ConnectionName("HIVE", "Hive"), "InsertInto", classifiers, (MIRDiModel) model, false);
    }
}
