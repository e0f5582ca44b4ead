package MITI.bridges.MicrosoftSqlServerAs.Import;

import MITI.expression.analyzer.engine.CollationMode;
import MITI.sdk.MIRConnectionPackage;
import MITI.sdk.MIRStoreConnection;
import MITI.sdk.MIRStoreModel;

/**
 * The store connections of a model, named after their server and database.
 */
public class Util {
	/** "server.database", or the server alone when there is no database. */
	public static String getConnectionName(String server, String database) {
		String name = server == null ? "" : server;
		return database == null || database.isEmpty() ? name : name + "." + database;
	}

	/** The model's store connection of that name, made when missing. */
	public static MIRStoreConnection getConnection(MIRStoreModel model, String name) {
		MIRStoreConnection connection = model.getStoreConnection(name);
		if (connection == null) {
			connection = new MIRStoreConnection();
			connection.setName(name);
			model.addStoreConnection(connection);
		}
		return connection;
	}

	/** The connection's package of that name, compared as the collation says, made when missing; the flag is not read. */
	public static MIRConnectionPackage createConnectionPackage(MIRStoreConnection connection, String name, boolean flag,
			CollationMode collation) {
		for (MIRConnectionPackage connectionPackage : connection.getConnectionPackages())
			if (collation == CollationMode.CaseInsensitive ? connectionPackage.getName().equalsIgnoreCase(name)
					: connectionPackage.getName().equals(name))
				return connectionPackage;
		MIRConnectionPackage connectionPackage = new MIRConnectionPackage();
		connectionPackage.setName(name);
		connection.addConnectionPackage(connectionPackage);
		return connectionPackage;
	}
}
