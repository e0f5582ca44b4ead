/*
 * Records a Scala Dataset.createTempView call as a write to a local view in the model. handle
 * gathers the classifiers attached to the execution atom, reads "viewName" and calls
 * Transformations.saveTable with a Hive connection and the "CreateTempView" label.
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

public class Dataset_createTempView extends TransformationHandlerBase {
    @Override
    protected List<MIRObject> handle(List<? extends ExecutionAtom> params, ExecutionAtom executionAtom, MIRModel model) {
        List<MIRClassifier> classifiers = new LinkedList<MIRClassifier>();
        // Non-classifier attachments are ignored; with none present an empty list is passed on.
        for (MIRObject attachment : executionAtom.getAttachments()) {
        	if (attachment instanceof MIRClassifier) {
        		classifiers.add((MIRClassifier) attachment);
        	}
        }
        String viewName = SparkUtil.getStringArgument(params, "viewName");
        // The name is not qualified, and the final argument is true, unlike the global-view
        // handlers which pass false.
        return Transformations.saveTable(viewName, new Transformations.ConnectionName("HIVE", "Hive"), "CreateTempView", classifiers, (MIRDiModel)model, true);
    }
}
