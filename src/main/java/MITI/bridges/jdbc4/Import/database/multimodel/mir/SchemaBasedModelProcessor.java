/*
 * Maps one source schema onto one model. The first createSchema call builds the data package and
 * copies that schema's name, comment, case setting and dates onto the model; every later call
 * returns the same package. Synonym targets whose schema name matches the package resolve to it,
 * and other targets resolve through external connection packages. Afterwards, each candidate
 * schema package is handed to a store connection and then deleted.
 */
package MITI.bridges.jdbc4.Import.database.multimodel.mir;

import MITI.bridges.jdbc4.Import.database.mimb.ImportOptions;
import MITI.bridges.jdbc4.Import.database.objects.Classifier;
import MITI.bridges.jdbc4.Import.database.objects.Schema;
import MITI.messages.MIRModelBridge.BLIB;
import MITI.sdk.MIRDataPackage;
import MITI.sdk.MIRDatabaseSchema;
import MITI.sdk.MIRNamespaceElement;
import MITI.sdk.MIRStoreConnection;

import java.util.HashSet;
import java.util.Set;

public class SchemaBasedModelProcessor extends CatalogBasedModelProcessor {
	public SchemaBasedModelProcessor(ImportOptions options) {
		super(options);
	}
	
	/**
	 * This cached package stays null until createSchema first runs, and getSynonymReference
	 * dereferences it, so schema creation must come first.
	 */
	MIRDataPackage schema = null;
	
	@Override
	protected MIRDataPackage createSchema(Schema schema) {	
		// Later calls ignore their argument: if schema B arrives after A, the call returns A's
		// package and the model keeps the name A.
		if (this.schema == null) {
			this.schema = super.createSchema(schema);
			model.setName(schema.getName());			
			model.setDescription(schema.getComment());			
			model.setSystemCase(schema.getCaseSensitiveModel());
			setDateToModel(schema.getCreationDate(), schema.getModificationDate());
		}
		
		return this.schema;
	}

	@Override
	protected MIRNamespaceElement getSynonymReference(Classifier clazz) {
		Schema s = clazz.getSchema();
		MIRDataPackage mirp = null;
		String sname = s.getName();
		// When the classifier's schema has no name, the classifier's own name is used for the
		// lookup.
		if (sname == null) {sname = clazz.getName();}
		
		if (sname.equals(schema.getName())) {
			mirp = schema;
		} else {
			mirp = getExternalDatabaseConnection(model, sname).getConnectionPackage(sname);			
		}
			
		return getSynonymReferencedClassifier(mirp, clazz.getName());
	}
	
	@Override
	protected void postprocessCandidateSchemas() {
		// Packages are collected first and deleted after the loop, so the model's package
		// collection is not changed while it is being iterated.
		Set<MIRDataPackage> to_delete = new HashSet<>();
		
		for (MIRDataPackage mirdp : model.getDataPackages()) {
			// The native-type match ignores case, and only database-schema packages are processed,
			// so other packages marked Candidate are kept.
			if (mirdp.getNativeType().equalsIgnoreCase("Candidate")) {
				if (mirdp instanceof MIRDatabaseSchema) {
					MIRStoreConnection sc = getOrCreateStoreConnection(model, mirdp.getName());
					BLIB.DBG_DEBUG.log("Processing candidate schema '" + mirdp.getName() + "'.");
					processCandidateSchema(sc, (MIRDatabaseSchema) mirdp);
					to_delete.add(mirdp);
				}
			}
		}
		
		for (MIRDataPackage mirdp : to_delete) {
			mirdp.delete();
		}
	}
}
