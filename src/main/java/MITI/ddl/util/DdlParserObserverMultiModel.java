package MITI.ddl.util;

import MITI.sdk.MIRDataPackage;
import MITI.sdk.MIRDatabaseSchema;
import MITI.sdk.MIRStoreConnection;
import MITI.sdk.MIRStoreModel;

import java.util.LinkedHashMap;
import java.util.Map;

/** Puts each schema in a store model of its own, named after the schema. */
public class DdlParserObserverMultiModel extends DdlParserObserver {
    private final String systemType;
    private final byte caseType;
    private final int majorVersion;
    private final Map<String, MIRStoreModel> storeModels = new LinkedHashMap<String, MIRStoreModel>();

    public DdlParserObserverMultiModel(String systemType, byte caseType, int majorVersion, String defaultSchema,
            DdlFilterMatcher schemasMatcher, DdlFilterMatcher tablesMatcher, String path) {
        super(defaultSchema, schemasMatcher, tablesMatcher);
        this.systemType = systemType;
        this.caseType = caseType;
        this.majorVersion = majorVersion;
    }

    /** The store models by schema name, in the order the script first names the schemas. */
    public Map<String, MIRStoreModel> getStoreModels() {
        return storeModels;
    }

    @Override
    protected MIRDataPackage getSchemaPackage(String schema) {
        MIRStoreModel model = storeModels.get(schema);
        if (model == null) {
            model = new MIRStoreModel();
            model.setName(schema);
            model.setStoreType((byte) 0);
            model.setSystemType(systemType);
            model.setSystemMajorVersion(majorVersion);
            model.setSystemCase(caseType);
            MIRDatabaseSchema pkg = new MIRDatabaseSchema();
            pkg.setName(schema);
            model.addDataPackage(pkg);
            storeModels.put(schema, model);
        }
        return model.getDataPackage(schema);
    }

    /** Also marks the model's connections to the other schemas of the script as LOCAL_CONNECTION. */
    public void postprocess(MIRStoreModel model) {
        convertTablesAs(model);
        for (MIRStoreConnection connection : model.getStoreConnections())
            if (storeModels.containsKey(connection.getName()) && storeModels.get(connection.getName()) != model)
                connection.setNativeType("LOCAL_CONNECTION");
    }

    /** Public synonyms are not read from the script, so there are none to delete. */
    public void deletePublicSynonyms() {
    }
}
