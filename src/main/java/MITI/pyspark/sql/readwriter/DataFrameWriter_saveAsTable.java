/*
 * Handles a DataFrameWriter saveAsTable call. Classifiers attached to the atom become the inputs
 * of a HIVE table write, and the target table is named by the "name" argument.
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

public class DataFrameWriter_saveAsTable extends TransformationHandlerBase
{
    @Override
    protected List<MIRObject> handle(List<? extends ExecutionAtom> arguments, ExecutionAtom atom, MIRModel model)
    {
        List<MIRClassifier> inputClassifiers = new LinkedList<MIRClassifier>();
        for (MIRObject attachment : atom.getAttachments())
            if (attachment instanceof MIRClassifier)
                inputClassifiers.add((MIRClassifier)attachment);
        
        // Apart from the "SaveAsTable" label and the "name" argument key, the call is the same as
        // in the insertInto handler, including the HIVE connection and the false flag.
        return Transformations.saveTable(SparkUtil.getStringArgument(arguments, "name"), new Transformations.ConnectionName("HIVE", "Hive"), "SaveAsTable", inputClassifiers, (MIRDiModel)model, false);
    }
}
