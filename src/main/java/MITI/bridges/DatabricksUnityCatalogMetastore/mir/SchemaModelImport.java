/*
 * Builds a store model of schemas, tables, views, columns, types and functions from parsed catalog
 * objects. importModel must be called first, since it creates the model that getSchema, type
 * registration and postProcess all use. Each parsed Table or Function then arrives through
 * onObjectParsed and is placed under a schema created on first use. Views are collected as they
 * are imported, so that postProcess, called after all objects, can hand their statements to
 * SQLViewParser and then factorize the registered types.
 */
package MITI.bridges.DatabricksUnityCatalogMetastore.mir;

import MITI.MIRException;
import MITI.bridges.DatabricksUnityCatalogMetastore.common.IDownloadedItemEvent;
import MITI.bridges.DatabricksUnityCatalogMetastore.objects.BaseObject;
import MITI.bridges.DatabricksUnityCatalogMetastore.objects.Column;
import MITI.bridges.DatabricksUnityCatalogMetastore.objects.Function;
import MITI.bridges.DatabricksUnityCatalogMetastore.objects.Table;
import MITI.bridges.bridgelib.MIRConnectionManager;
import MITI.bridges.bridgelib.MIRTypeLib;
import MITI.bridges.bridgelib.MIRUdpLib;
import MITI.bridges.bridgelib.parsers.SQLViewParser;
import MITI.bridges.datatypelib.MIRDataTypeConverter;
import MITI.bridges.datatypelib.MIRDataTypeLib;
import MITI.messages.MIRModelBridge.BLIB;
import MITI.sdk.MIRAttribute;
import MITI.sdk.MIRBaseTypeList;
import MITI.sdk.MIRClass;
import MITI.sdk.MIRClassifier;
import MITI.sdk.MIRDataSet;
import MITI.sdk.MIRDatabaseSchema;
import MITI.sdk.MIRDerivedType;
import MITI.sdk.MIRElement;
import MITI.sdk.MIRPropertyType;
import MITI.sdk.MIRSQLViewAttribute;
import MITI.sdk.MIRSQLViewEntity;
import MITI.sdk.MIRStoreModel;
import MITI.sdk.MIRStoredProcedure;
import MITI.sdk.MIRStructuralFeature;
import MITI.util.log.MIRLogger;

import java.util.ArrayList;
import java.util.List;

public class SchemaModelImport implements IDownloadedItemEvent {
    /**
     * May be null, in which case createTypeOrReuse builds plain types without conversion.
     */
    private MIRDataTypeConverter dataTypeConverter;
    /**
     * Created by importModel and null before it runs.
     */
    private MIRStoreModel model;
    /**
     * Every VIEW entity imported so far, in arrival order, kept for postProcess.
     */
    private List<MIRSQLViewEntity> views = new ArrayList<>();


    public SchemaModelImport(MIRDataTypeConverter dataTypeConverter) {
        this.dataTypeConverter = dataTypeConverter;
    }

    /**
     * Creates a new model named after the database, records the server and database names through
     * the connection manager, and returns it so the caller can keep it.
     */
    public MIRStoreModel importModel(String serverName, String databaseName) {
        this.model = new MIRStoreModel();
        this.model.setName(databaseName);
        this.model.setStoreType((byte) 0);
        MIRDataTypeLib.setDataStore(this.model, dataTypeConverter.getTargetDataStore());

        // Set database and server name on the model
        final MIRConnectionManager connectionManager = MIRConnectionManager.getInstance();
        connectionManager.setDatabaseName(this.model, databaseName);
        connectionManager.setServerName(this.model, serverName);

        return this.model;
    }

    /**
     * Looks the schema up by name, and creates and attaches it on first use, so tables and
     * functions of the same schema share one package.
     */
    MIRDatabaseSchema getSchema(String schemaName) {
        MIRDatabaseSchema schema = (MIRDatabaseSchema) model.getDataPackage(schemaName);
        if (schema == null) {
            schema = new MIRDatabaseSchema();
            schema.setName(schemaName);
            model.addDataPackage(schema);
        }
        return schema;
    }


    public void importTable(Table item) throws MIRException {
        MIRClassifier classifier = null;

        // MANAGED and any other unlisted type become persistent classes, and VIEW becomes a SQL
        // view entity that carries its definition. Unlisted types are logged at debug level first.
        // Because this is a string switch, a null table type throws NullPointerException.
        switch (item.getTableType()) {
        case "MANAGED":
            classifier = new MIRClass();
            ((MIRClass) classifier).setCppClassType((byte) 0);
            ((MIRClass) classifier).setCppPersistent(true);
            break;
        case "VIEW":
            classifier = new MIRSQLViewEntity();
            ((MIRSQLViewEntity) classifier).setViewStatement(item.getViewDefinition());
            // Recorded so that postProcess can parse the view statement.
            views.add((MIRSQLViewEntity) classifier);
            break;
        default:
            BLIB.DBG_DEBUG.log(new Object[] { "Unsupported table type - " + item.getTableType() });
            classifier = new MIRClass();
            ((MIRClass) classifier).setCppClassType((byte) 0);
            ((MIRClass) classifier).setCppPersistent(true);
            break;
        }

        classifier.setName(item.getName());
        classifier.setDescription(item.getComment());
        classifier.setNativeType(item.getSecurableType());
        classifier.setNativeId(item.getTableId());
        classifier.setPhysicalName(item.getName());

        // Columns are added before the classifier is attached to its schema.
        for (Column col : item.getColumns()) {
            importColumn(classifier, col);
        }

        MIRDatabaseSchema schema = getSchema(item.getSchema());
        schema.addNamespaceElement(classifier);
    }

    /**
     * Import a column
     * @param classifier the classifier
     * @param col        the column
     * @throws MIRException
     *             if the feature can't be added
     */
    private void importColumn(MIRClassifier classifier, Column col) throws MIRException {
        MIRStructuralFeature feature = null;

        // View entities get view attributes so the view parser can work with them, and every other
        // classifier gets plain attributes.
        switch (classifier.getElementType()) {
        case 25: // SQL view entity
            feature = (new MIRSQLViewAttribute());
            break;
        default:
            feature = (new MIRAttribute());
            break;
        }

        feature.setName(col.getName());
        // The stored position is one higher than the column reports, e.g. a reported 0 becomes 1.
        feature.setPosition((short) (col.getPosition() + 1));
        feature.setOptional(col.getNullable());
        feature.addType(createTypeOrReuse(col));
        // A rejection by addFeature is rethrown as a MIRException naming the classifier and
        // column. onObjectParsed catches it and prints it.
        try {
            classifier.addFeature(feature);
        } catch (IllegalArgumentException e) {
            throw new MIRException("Can't add feature [" + classifier + "." + col.getName() + "]");
        }
    }


    /**
     * Create Type (used for attributes)
     * 
     * @param col
     *            the column
     * @return the type
     */
    protected MIRDerivedType createTypeOrReuse(Column col) {
        col.getPosition();
        col.getTypePrecision();
        String dataType = col.getTypeText();
        String typeName = col.getTypeName();

        // The length starts at 0, so a nonzero length can only come from the parsed type text
        // below.
        int length = 0;
        int scale = col.getTypeScale().intValue();

        MIRDerivedType derivedType = null;
        // With no type name, the full type text is used, and "undefined" is used when that is
        // missing too.
        if (typeName == null) {
            typeName = dataType == null ? "undefined" : dataType;
        }

        if (this.dataTypeConverter != null) {
            derivedType = this.dataTypeConverter.getImportType(typeName, length, scale, dataType);
            // If the converter cannot map the name, the type name is parsed and its length and
            // scale replace the defaults only when positive. For example, if the parse yields
            // length 10 and scale 0 while the column scale is 2, the retry uses length 10 and
            // scale 2.
            if (MIRDataTypeConverter.isUndefined(derivedType)) {
                MIRDataTypeLib.MIRParsedType parsedType = MIRDataTypeLib.MIRParsedType.parseSqlType(typeName);
                int attrLength = parsedType.getIntLength() > 0 ? parsedType.getIntLength() : length;
                int attrScale = parsedType.getIntScale() > 0 ? parsedType.getIntScale() : scale;
                derivedType = this.dataTypeConverter.getImportType(parsedType.getTypeName(), attrLength, attrScale, parsedType.getTypeName());
            }
        } else {
            // Without a converter, a bare type is built from the name, length 0 and the column
            // scale, with an undefined data type.
            derivedType = new MIRDerivedType();
            derivedType.setName(typeName);
            derivedType.setLength(length);
            derivedType.setScale(scale);
            derivedType.setDataType("undefined");
        }

        // saves the data type to the model
        SchemaModelImport.registerDerivedType(this.model, derivedType);

        return derivedType;
    }

    /**
     * Register a derived type in the store model
     * 
     * @param model
     *            the model
     * @param type
     *            the type
     */
    public static void registerDerivedType(MIRStoreModel model, MIRDerivedType type) {
        // A null type or model is ignored. A base type is added only if the type has none, and the
        // type is added to the model only if it belongs to no model yet, so a reused type is not
        // added twice.
        if (type != null && model != null) {
            if (type.getDerivedFromConcreteType() == null) {
                type.addDerivedFromConcreteType(MIRTypeLib.getBaseType(model, MIRBaseTypeList.getLogicalName(type.getDataType())));
            }
            if (type.getModel() == null) {
                model.addType(type);
            }
        }
    }

    /**
     * The group defaults to USER. fetchPropertyType is called even when the value is null or
     * empty, but a value is set only when it is non-empty.
     */
    public static void setProperty(MIRStoreModel model, MIRElement classifier, String udpName, String value, String group) {
        if (group == null) {
            group = "USER";
        }

        MIRPropertyType type = MIRUdpLib.fetchPropertyType(model, classifier.getElementType(), udpName,
                (byte) 0, group, "", "SQL_VARCHAR", true);

        if (value != null && value.length() > 0) {
            MIRUdpLib.setPropertyValue(type, value, classifier);
        }
    }

    public void postProcess() {
        // Parser options: double-quoted strings off, source links created, destination links not,
        // associations not rebuilt, comments not captured, and catalog names supported.
        SQLViewParser.SQLViewParserParams params = new SQLViewParser.SQLViewParserParams() {

            @Override
            public boolean supportDoubleQuoteStrings(MIRSQLViewEntity view) {
                return false;
            }

            @Override
            public boolean createSrc(MIRSQLViewEntity view) {
                return true;
            }

            @Override
            public boolean createDst(MIRSQLViewEntity view) {
                return false;
            }

            @Override
            public boolean rebuildAssociations(MIRSQLViewEntity view) {
                return false;
            }

            @Override
            public boolean captureComments(MIRSQLViewEntity view) {
                return false;
            }

            @Override
            public boolean isCatalogSupported() {
                return true;
            }
        };

        // A parse failure is printed and processing continues, so type factorization still runs
        // afterwards.
        try {
            SQLViewParser.processSqlViewAssociations(MIRLogger.getLogger(), model, views,
                    0, 0, params);
        } catch (MIRException e) {
            e.printStackTrace();
        }

        // Runs after the view parsing, once every column has registered its type.
        MIRTypeLib.factorizeTypes(this.model, true, true);
    }


    @Override
    public <T extends BaseObject> boolean onObjectParsed(T item) {
        try {
            if (item instanceof Table) {
                importTable((Table) item);
                return true;
            }
            if (item instanceof Function) {
                importFunction((Function) item);
            }
        } catch (MIRException e) {
            e.printStackTrace();
        }
        return false;
    }


    private void importFunction(Function item) {
        // Builds a stored procedure with empty parameter and result data sets and a made-up CREATE
        // FUNCTION text. For example, full name c.s.f returning INT with code x+1 gives "CREATE
        // FUNCTION c.s.f(?) RETURNS INT RETURN x+1".
        MIRStoredProcedure storedProcedure = new MIRStoredProcedure();
        storedProcedure.setName(item.getName());
        storedProcedure.setDescription(item.getComment());
        storedProcedure.setNativeType(item.getSecurableType());
        storedProcedure.setNativeId(item.getFunctionId());

        MIRDataSet parameterSet = new MIRDataSet();
        parameterSet.setNativeType("parameters");
        // The parameter set's name is the function name joined directly to the native type set
        // from the securable type above.
        parameterSet.setName(item.getName() + storedProcedure.getNativeType());
        storedProcedure.addParametersDataSet(parameterSet);

        MIRDataSet resultSet = new MIRDataSet();
        resultSet.setName(item.getName());
        resultSet.setNativeType("result");
        storedProcedure.addResultDataSet(resultSet);

        StringBuilder semanticBuilder = new StringBuilder();
        semanticBuilder.append("CREATE FUNCTION " + item.getFullName() + "(?) RETURNS ");
        semanticBuilder.append(item.getReturnDataType() + " RETURN ");
        semanticBuilder.append(item.getCode());

        storedProcedure.setSemantics(semanticBuilder.toString());

        MIRDatabaseSchema schema = getSchema(item.getSchema());
        schema.addNamespaceElement(storedProcedure);
    }


}
