/*
 * Records a PySpark DataFrame.registerTempTable call as a write to a local table in the model.
 * handle collects the atom's classifier attachments and passes them with the "name" argument to
 * Transformations.saveTable under a Hive connection and the "RegisterTempTable" label.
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

public class DataFrame__registerTempTable extends TransformationHandlerBase {
    @Override
    protected List<MIRObject> handle(List<? extends ExecutionAtom> params, ExecutionAtom executionAtom, MIRModel model) {
        List<MIRClassifier> classifiers = new LinkedList<MIRClassifier>();
        // Keeps MIRClassifier attachments only, in attachment order.
        for (MIRObject attachment : executionAtom.getAttachments()) {
        	if (attachment instanceof MIRClassifier) {
        		classifiers.add((MIRClassifier) attachment);
        	}
        }
        // Reads "name" where the Scala registerTempTable handler reads "tableName"; the flag is
        // true, as for the local temp-view handlers.
        return Transformations.saveTable(SparkUtil.getStringArgument(params, "name"), new Transformations.ConnectionName("HIVE", "Hive"), "RegisterTempTable", classifiers, (MIRDiModel)model, true);
    }
}
