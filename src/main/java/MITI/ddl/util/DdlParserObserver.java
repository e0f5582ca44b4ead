package MITI.ddl.util;

import MITI.bridges.bridgelib.MIRTypeLib;
import MITI.bridges.bridgelib.MIRUdpLib;
import MITI.bridges.datatypelib.MIRDataStoreVersion;
import MITI.bridges.datatypelib.MIRDataTypeConverter;
import MITI.ddl.parser.DdlParser;
import MITI.sdk.MIRAttribute;
import MITI.sdk.MIRBaseTypeList;
import MITI.sdk.MIRClass;
import MITI.sdk.MIRDataPackage;
import MITI.sdk.MIRDerivedType;
import MITI.sdk.MIRModel;
import MITI.sdk.MIRNamespaceElement;
import MITI.sdk.MIRSQLViewAttribute;
import MITI.sdk.MIRSQLViewEntity;
import MITI.sdk.MIRStoredProcedure;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Turns what DdlParser recognises into model objects in the package of their schema: tables with
 * typed columns and their keys (a "Keys" property), views and CREATE TABLE AS SELECT tables whose
 * columns and lineage the view parser builds, and procedures. Objects outside the Schemas or Tables
 * filter are left out; objects without a schema go to the current schema.
 */
public abstract class DdlParserObserver {
    private final String defaultSchema;
    private final DdlFilterMatcher schemasMatcher;
    private final DdlFilterMatcher tablesMatcher;
    private final Set<MIRSQLViewEntity> tablesAs = new HashSet<MIRSQLViewEntity>();
    private DdlParser.DatabaseType type;
    private String currentSchema;

    protected DdlParserObserver(String defaultSchema, DdlFilterMatcher schemasMatcher, DdlFilterMatcher tablesMatcher) {
        this.defaultSchema = defaultSchema;
        this.schemasMatcher = schemasMatcher;
        this.tablesMatcher = tablesMatcher;
    }

    /** The package of the schema, made on first use. */
    protected abstract MIRDataPackage getSchemaPackage(String schema);

    /**
     * The schema of names without one: the Default schema option, else the schema that the script
     * last set, else the dialect's default (dbo, public, default), else "".
     */
    public String getSchemaName(String defaultSchema) {
        if (defaultSchema.length() > 1 && defaultSchema.startsWith("\"") && defaultSchema.endsWith("\""))
            return defaultSchema.substring(1, defaultSchema.length() - 1);
        if (!defaultSchema.isEmpty())
            return type != null ? DdlParser.fold(type, defaultSchema) : defaultSchema;
        if (currentSchema != null)
            return currentSchema;
        return type == DdlParser.DatabaseType.SQLSERVER ? "dbo" : type == DdlParser.DatabaseType.POSTGRESQL ? "public"
                : type == DdlParser.DatabaseType.HIVE ? "default" : "";
    }

    public void postprocessCreateTableAs(MIRSQLViewEntity sqlEntity) {
        if (tablesAs.remove(sqlEntity))
            sqlEntity.setNativeType("TABLE");
    }

    public void postprocess() {
        convertTablesAs(null);
    }

    /** Marks as tables the CREATE TABLE AS SELECT entities of the model, or of all models, that are still views. */
    protected void convertTablesAs(MIRModel model) {
        tablesAs.removeIf(table -> {
            if (model != null && table.getRootModel() != model)
                return false;
            table.setNativeType("TABLE");
            return true;
        });
    }

    // *************************************************
    // Called by DdlParser
    // *************************************************

    public void setDatabaseType(DdlParser.DatabaseType type) {
        this.type = type;
    }

    public void onSchema(String schema, boolean create) {
        if (!create)
            currentSchema = schema;
        else if (schemasMatcher == null || schemasMatcher.matched(schema))
            getSchemaPackage(schema);
    }

    public void onTable(String schema, String name, List<DdlParser.DdlColumn> columns, List<String> keys) {
        MIRDataPackage pkg = getPackage(schema, name);
        if (pkg == null)
            return;
        MIRClass table = new MIRClass();
        table.setName(name);
        table.setNativeType("TABLE");
        table.setCppClassType((byte) 0);
        table.setCppPersistent(true);
        MIRModel model = pkg.getModel();
        MIRDataTypeConverter converter = new MIRDataTypeConverter(new MIRDataStoreVersion(model.getSystemType(),
                model.getSystemMajorVersion(), 0, 0), "MIRGENERIC");
        short position = 1;
        for (DdlParser.DdlColumn column : columns) {
            MIRAttribute attribute = new MIRAttribute();
            attribute.setName(column.name);
            attribute.setPosition(position++);
            attribute.setOptional(column.nullable);
            MIRDerivedType type = converter.getImportType(column.typeName, column.length, column.scale,
                    column.typeText);
            String baseType = MIRBaseTypeList.getLogicalName(type.getDataType());
            type.addDerivedFromConcreteType(MIRTypeLib.getBaseType(model, baseType));
            model.addType(type);
            attribute.addType(type);
            table.addFeature(attribute);
        }
        add(pkg, table);
        if (!keys.isEmpty())
            MIRUdpLib.setPropertyValue(MIRUdpLib.fetchPropertyType(model, table.getElementType(), "Keys", (byte) 0,
                    "", "", "SQL_VARCHAR", true), String.join("; ", keys), table);
    }

    public void onTableAs(String schema, String name, List<String> columns, String select) {
        MIRSQLViewEntity table = onView(schema, name, columns, select);
        if (table != null)
            tablesAs.add(table);
    }

    public MIRSQLViewEntity onView(String schema, String name, List<String> columns, String select) {
        MIRDataPackage pkg = getPackage(schema, name);
        if (pkg == null)
            return null;
        MIRSQLViewEntity view = new MIRSQLViewEntity();
        view.setName(name);
        view.setNativeType("VIEW");
        view.setViewStatement(select);
        short position = 1;
        for (String column : columns) {
            MIRSQLViewAttribute attribute = new MIRSQLViewAttribute();
            attribute.setName(column);
            attribute.setPosition(position++);
            view.addFeature(attribute);
        }
        add(pkg, view);
        return view;
    }

    public void onProcedure(String schema, String name, boolean function, String text) {
        MIRDataPackage pkg = getPackage(schema, null);
        if (pkg == null)
            return;
        MIRStoredProcedure procedure = new MIRStoredProcedure();
        procedure.setName(name);
        procedure.setNativeType(function ? "FUNCTION" : "PROCEDURE");
        procedure.setSemantics(text);
        add(pkg, procedure);
    }

    /** The package for an object, or null when a filter leaves it out; tables and views pass the Tables filter too. */
    private MIRDataPackage getPackage(String schema, String table) {
        if (schema == null)
            schema = currentSchema != null ? currentSchema : getSchemaName(defaultSchema);
        if (schemasMatcher != null && !schemasMatcher.matched(schema))
            return null;
        if (table != null && tablesMatcher != null && !tablesMatcher.matched(table))
            return null;
        return getSchemaPackage(schema);
    }

    /** An object made again by the script replaces the one of the same name. */
    private static void add(MIRDataPackage pkg, MIRNamespaceElement element) {
        for (MIRNamespaceElement old : new ArrayList<MIRNamespaceElement>(pkg.getNamespaceElements()))
            if (old.getName().equals(element.getName()))
                old.delete();
        pkg.addNamespaceElement(element);
    }
}
