/*
 * Records a Scala Dataset.createOrReplaceTempView call as a write to an unqualified view in the
 * model. handle collects the execution atom's classifier attachments, reads "viewName" and passes
 * both to Transformations.saveTable under a Hive connection with the "CreateOrReplaceTempView"
 * label.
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

public class Dataset_createOrReplaceTempView extends TransformationHandlerBase{
	
	@Override
	protected List<MIRObject> handle(List<? extends ExecutionAtom> params, ExecutionAtom executionAtom, MIRModel model) {
		List<MIRClassifier> classifiers = new LinkedList<MIRClassifier>();
        // Keeps only MIRClassifier attachments, in the order the atom supplies them.
        for (MIRObject attachment : executionAtom.getAttachments()) {
        	if (attachment instanceof MIRClassifier) {
        		classifiers.add((MIRClassifier) attachment);
        	}
        }
		String viewName = SparkUtil.getStringArgument(params, "viewName");
		// The view name is used as given, with no global prefix, and the last argument is true, as
		// in the other local temp-view and registerTempTable handlers.
		return Transformations.saveTable(viewName, new Transformations.ConnectionName("HIVE", "Hive"), "CreateOrReplaceTempView", classifiers, (MIRDiModel)model, true);
	}
	
	
}
