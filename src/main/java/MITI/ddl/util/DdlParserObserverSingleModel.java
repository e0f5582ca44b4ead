/*
 * Resolves each schema name to a data package inside the one store model passed in. The first
 * request for a name creates a database schema and adds it to the model, so later calls with that
 * name return the same package.
 */
package MITI.ddl.util;

import MITI.sdk.MIRDataPackage;
import MITI.sdk.MIRDatabaseSchema;
import MITI.sdk.MIRStoreModel;

/** Puts every schema in the one store model given. */
public class DdlParserObserverSingleModel extends DdlParserObserver {
    private final MIRStoreModel model;

    public DdlParserObserverSingleModel(MIRStoreModel model, String defaultSchema, DdlFilterMatcher schemasMatcher,
            DdlFilterMatcher tablesMatcher, String path) {
        super(defaultSchema, schemasMatcher, tablesMatcher);
        this.model = model;
    }

    @Override
    protected MIRDataPackage getSchemaPackage(String schema) {
        MIRDataPackage pkg = model.getDataPackage(schema);
        if (pkg == null) {
            pkg = new MIRDatabaseSchema();
            pkg.setName(schema);
            model.addDataPackage(pkg);
        }
        return pkg;
    }
}
