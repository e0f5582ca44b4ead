/*
 * Models a SparkSession table read. The dotted table name is split into connection, schema and
 * object parts. The code then finds or creates the matching HIVE source store connection and
 * schema package in the DI model, and adds a dataset for the object. Its columns are copied from
 * an existing dataset of that name, or else it gets a single "*" column of undefined type. A
 * reader transformation then maps this physical dataset to a transformation dataset, feature by
 * feature, and that result dataset is returned.
 */
package MITI.pyspark.sql.session;

import MITI.bridges.bridgelib.MIRBridgeLib;
import MITI.bridges.bridgelib.MIRTypeLib;
import MITI.bridges.spark.Import.SparkUtil;
import MITI.bridges.spark.common.Transformations;
import MITI.code.analyzer.ExecutionAtom;
import MITI.code.analyzer.TransformationHandlerBase;
import MITI.sdk.MIRClassifierMap;
import MITI.sdk.MIRConnectionDataAttribute;
import MITI.sdk.MIRConnectionDataSet;
import MITI.sdk.MIRConnectionPackage;
import MITI.sdk.MIRDiModel;
import MITI.sdk.MIRFeature;
import MITI.sdk.MIRModel;
import MITI.sdk.MIRObject;
import MITI.sdk.MIRReaderTransformation;
import MITI.sdk.MIRStoreConnection;
import MITI.sdk.MIRTransformationDataSet;
import MITI.util.StringUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.SortedSet;

public class SparkSession_table extends TransformationHandlerBase
{
    @Override
    protected List<MIRObject> handle(List<? extends ExecutionAtom> arguments, ExecutionAtom atom, MIRModel model)
    {
        ExecutionAtom tableNameArgument = SparkUtil.getArgument(arguments, "tableName");
        if (tableNameArgument != null)
        {
            String tableName = tableNameArgument.getValue();
            // A null or empty name skips all model changes and falls through to the empty list.
            if (tableName != null && !tableName.isEmpty())
            {
                String schemaName = "";
                String objectName = "";
                // The split is on a literal dot, and every part except the last forms the
                // connection name; for "db.sales.orders" the connection gets ["db","sales"].
                String[] name = tableName.split("\\.");
                Transformations.ConnectionName connectionName = new Transformations.ConnectionName("HIVE", Arrays.copyOf(name, name.length - 1));
                // schemaBased: only the schema and the table. Otherwise the database is added as well
                int tableIndex = connectionName.isSchemaBased() ? 2 : 3;
                // Worked cases: with a schema-based connection, "a.b.c.d" gives schema "b" and
                // object "c.d". Without one, "a.b.c.d" gives schema "c" and object "d", while
                // "a.b.c" (length 3, not above 3) goes to the else branch.
                if (name.length > tableIndex)
                {
                    // Everything after the schema part is taken as the object name
                    objectName = StringUtil.join(Arrays.copyOfRange(name, tableIndex, name.length), ".");
                    schemaName = name[tableIndex - 1];
                }
                else
                {
                    // In this branch the last part is the object and the part before it, if any,
                    // is the schema; a bare "orders" leaves the schema empty, to be filled from
                    // the connection name below.
                    objectName = name[name.length - 1];
                    if (name.length > 1)
                        schemaName = name[name.length - 2];
                }
            
                // If no schema is defined, then the schema of the connection name is used
                if (schemaName == null || schemaName.isEmpty())
                    schemaName = connectionName.getSchema();

                // Create the structure of the classifiers
                MIRDiModel diModel = (MIRDiModel)model;
                // The server is preferred as the store name, with the connection as the fallback.
                String storeName = connectionName != null ? connectionName.getServer() != null ? connectionName.getServer() : connectionName.getConnection() : null;
                // An existing source store connection is reused, so repeated reads of one store
                // share it; a new one is registered both as a store connection and as a source
                // store connection.
                MIRStoreConnection sourceStoreConnection = diModel.getSourceStoreConnection(storeName);
                if (sourceStoreConnection == null)
                {
                    sourceStoreConnection = new MIRStoreConnection();
                    sourceStoreConnection.setStoreType((byte)0);
                    sourceStoreConnection.setName(storeName);
                    sourceStoreConnection.setSystemType("HIVE");
                    diModel.addStoreConnection(sourceStoreConnection);
                    diModel.addSourceStoreConnection(sourceStoreConnection);
                }

                // The schema package is found by name under the store connection, or created and
                // attached when absent.
                MIRConnectionPackage physicalSchema = sourceStoreConnection.getConnectionPackage(schemaName);
                if (physicalSchema == null)
                {
                    physicalSchema = new MIRConnectionPackage();
                    physicalSchema.setName(schemaName);
                    sourceStoreConnection.addConnectionPackage(physicalSchema);
                }
                
                // Copy the columns of an existing dataset, otherwise add a single * column with undefined type
                MIRConnectionDataSet existingObject = (MIRConnectionDataSet)physicalSchema.getClassifier(objectName);
   
                // A new dataset is always added to the schema; a same-named dataset found above
                // only supplies the column names and types.
                MIRConnectionDataSet physicalTable = new MIRConnectionDataSet();
                physicalTable.setName(objectName);
                physicalSchema.addClassifier(physicalTable);
                if (existingObject != null)
                {
                    for (MIRFeature feature : existingObject.getFeatures())
                    {
                        MIRConnectionDataAttribute physicalColumn = new MIRConnectionDataAttribute();
                        physicalColumn.setName(feature.getName());
                        physicalColumn.addType(feature.getType());
                        physicalTable.addFeature(physicalColumn);
                    }
                }
                else
                {
                    MIRConnectionDataAttribute physicalColumn = new MIRConnectionDataAttribute();
                    physicalColumn.setName("*");
                    physicalColumn.setLineageOption(256);
                    physicalColumn.addType(MIRTypeLib.getUndefinedBaseType(model));
                    physicalTable.addFeature(physicalColumn);
                }
        
                MIRReaderTransformation transformation = new MIRReaderTransformation();
                transformation.setName("Table");
                diModel.addTransformationUniqueName(transformation);
    
                MIRClassifierMap transformationMap = new MIRClassifierMap();
                transformation.addClassifierMap(transformationMap);
                // The loop below looks up each result feature by the physical column's name, so it
                // depends on this conversion keeping the feature names.
                MIRTransformationDataSet resultTable = SparkUtil.convert(model, physicalTable, MIRTransformationDataSet.class);
                transformationMap.addDestinationClassifier(resultTable);
                transformationMap.addSourceClassifier(physicalTable);
    
                // Add children
                for (MIRFeature feature : physicalTable.getFeatures())
                    MIRBridgeLib.addSourceFeature(MIRBridgeLib.getDestinationOfFeatureMap(resultTable.getFeature(feature.getName()), true), feature);
        
                // Add transformation connections
                transformation.addConnectionDataSet(physicalTable);
                transformation.addOutputTransformationDataSet(resultTable);
                // The result is a one-element list holding the transformation dataset;
                // Arrays.asList makes it fixed-size.
                return Arrays.asList(resultTable);
            }
        }
        
        // Reached when the tableName argument is missing or its value is null or empty.
        return Collections.emptyList();
    }
}
