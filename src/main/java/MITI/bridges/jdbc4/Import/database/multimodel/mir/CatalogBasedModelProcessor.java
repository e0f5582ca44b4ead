package MITI.bridges.jdbc4.Import.database.multimodel.mir;

import java.sql.Timestamp;

import MITI.bridges.jdbc4.Import.database.mimb.ImportOptions;
import MITI.bridges.jdbc4.Import.database.mir.ModelProcessor;
import MITI.bridges.jdbc4.Import.database.objects.Classifier;
import MITI.bridges.jdbc4.Import.database.objects.Schema;
import MITI.sdk.MIRClass;
import MITI.sdk.MIRConnectionPackage;
import MITI.sdk.MIRDataPackage;
import MITI.sdk.MIRDatabaseSchema;
import MITI.sdk.MIRDate;
import MITI.sdk.MIRNamespaceElement;
import MITI.sdk.MIRStoreConnection;
import MITI.sdk.MIRStoreModel;

/**
 * Puts each schema read into the model as a database schema. A synonym resolves to the classifier
 * it names, and a schema of native type "Candidate" that only synonyms reached becomes a
 * connection package of a store connection.
 */
public class CatalogBasedModelProcessor extends ModelProcessor {
	public CatalogBasedModelProcessor(ImportOptions options) {
	}

	@Override
	protected MIRDataPackage createSchema(Schema schema) {
		MIRDatabaseSchema pkg = new MIRDatabaseSchema();
		pkg.setName(schema.getName());
		pkg.setDescription(schema.getComment());
		pkg.setNativeId(schema.getNativeId());
		model.addDataPackage(pkg);
		return pkg;
	}

	/** JDBC timestamps such as "2024-05-01 10:00:00"; empty ones are left out. */
	protected void setDateToModel(String created, String modified) {
		if (!created.isEmpty())
			model.setCreationTime(new MIRDate(Timestamp.valueOf(created).getTime()));
		if (!modified.isEmpty())
			model.setModificationTime(new MIRDate(Timestamp.valueOf(modified).getTime()));
	}

	/** The classifier that a synonym names. */
	protected MIRNamespaceElement getSynonymReference(Classifier clazz) {
		return getSynonymReferencedClassifier(getExternalDatabaseConnection(model, clazz.getSchema().getName())
				.getConnectionPackage(clazz.getSchema().getName()), clazz.getName());
	}

	/** A store connection to a schema that the model lacks, with a connection package of that name. */
	protected MIRStoreConnection getExternalDatabaseConnection(MIRStoreModel model, String name) {
		MIRStoreConnection connection = getOrCreateStoreConnection(model, name);
		if (connection.getConnectionPackage(name) == null) {
			MIRConnectionPackage pkg = new MIRConnectionPackage();
			pkg.setName(name);
			connection.addConnectionPackage(pkg);
		}
		return connection;
	}

	/** The element of that name in the package, made as a table when missing. */
	protected MIRNamespaceElement getSynonymReferencedClassifier(MIRDataPackage pkg, String name) {
		for (MIRNamespaceElement element : pkg.getNamespaceElements())
			if (element.getName().equals(name))
				return element;
		MIRClass table = new MIRClass();
		table.setName(name);
		table.setCppClassType((byte) 0);
		table.setCppPersistent(true);
		pkg.addNamespaceElement(table);
		return table;
	}

	protected void postprocessCandidateSchemas() {
	}

	protected MIRStoreConnection getOrCreateStoreConnection(MIRStoreModel model, String name) {
		MIRStoreConnection connection = model.getStoreConnection(name);
		if (connection == null) {
			connection = new MIRStoreConnection();
			connection.setName(name);
			connection.setSystemType(model.getSystemType());
			model.addStoreConnection(connection);
		}
		return connection;
	}

	/** Moves the elements of a candidate schema into the connection package of its name. */
	protected void processCandidateSchema(MIRStoreConnection connection, MIRDatabaseSchema schema) {
		MIRConnectionPackage pkg = getExternalDatabaseConnection(model, connection.getName())
				.getConnectionPackage(connection.getName());
		for (MIRNamespaceElement element : schema.getNamespaceElements()) {
			schema.removeNamespaceElement(element);
			pkg.addNamespaceElement(element);
		}
	}
}
