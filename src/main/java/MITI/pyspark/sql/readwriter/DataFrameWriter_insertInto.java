/*
 * Handles a DataFrameWriter insertInto call by collecting the classifiers attached to the
 * execution atom as inputs and passing them, with the "tableName" argument, to
 * Transformations.saveTable on a HIVE connection under the "InsertInto" label.
 */
package MITI.pyspark.sql.readwriter;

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

public class DataFrameWriter_insertInto extends TransformationHandlerBase
{
    @Override
    protected List<MIRObject> handle(List<? extends ExecutionAtom> arguments, ExecutionAtom atom, MIRModel model)
    {
        String outputTableSQL = SparkUtil.getStringArgument(arguments, "tableName");
        List<MIRClassifier> inputClassifiers = new LinkedList<MIRClassifier>();
        // Only attachments that are MIRClassifier instances become inputs; others are skipped, so
        // an atom without classifier attachments passes an empty input list.
        for (MIRObject attachment : atom.getAttachments())
            if (attachment instanceof MIRClassifier)
                inputClassifiers.add((MIRClassifier)attachment);
        
        return Transformations.saveTable(outputTableSQL, new Transformations.ConnectionName("HIVE", "Hive"), "InsertInto", inputClassifiers, (MIRDiModel)model, false);
    }
}
