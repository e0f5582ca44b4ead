package MITI.bridges.jdbc4.Import.database.mir;

import java.util.ArrayList;
import java.util.List;

import MITI.bridges.jdbc4.Import.database.objects.Schema;
import MITI.sdk.MIRConnectionPackage;
import MITI.sdk.MIRDataPackage;
import MITI.sdk.MIRObject;
import MITI.sdk.MIRStoreConnection;
import MITI.sdk.MIRStoreModel;

/**
 * Builds the store model that a database importer reads: the package of each schema, and what is
 * settled once all are read.
 */
public abstract class ModelProcessor {
	protected MIRStoreModel model;

	/** Starts on the model; the importer then asks for the package of each schema it reads. */
	public void setModel(MIRStoreModel model) {
		this.model = model;
	}

	public MIRDataPackage getSchemaPackage(Schema schema) {
		return createSchema(schema);
	}

	protected abstract MIRDataPackage createSchema(Schema schema);

	/** Called once every schema is read. */
	public void postprocess() {
		postprocessCandidateSchemas();
	}

	protected abstract void postprocessCandidateSchemas();

	/**
	 * Deletes the connection packages that hold no classifier or element, then the store connections left without
	 * packages.
	 */
	public static void emptyConnectionsCleanup(MIRStoreModel model) {
		List<MIRObject> empty = new ArrayList<MIRObject>();
		for (MIRStoreConnection connection : model.getStoreConnections())
			for (MIRConnectionPackage pkg : connection.getConnectionPackages())
				if (pkg.getClassifiers().isEmpty() && pkg.getNamespaceElementCount() == 0
						&& pkg.getImportedNamespaceElementCount() == 0)
					empty.add(pkg);
		empty.forEach(MIRObject::delete);
		for (MIRStoreConnection connection : model.getStoreConnections())
			if (connection.getConnectionPackageCount() == 0 && connection.getConnectionNamespaceCount() == 0)
				connection.delete();
	}
}
