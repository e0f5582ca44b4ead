package MITI.bridges.bridgelib;

import MITI.sdk.MIRSystemPackage;
import MITI.util.MiscParams;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The connection settings of the run: a catalog's server and database (its "Connection" properties Server and
 * Database), and the connections whose names are case-sensitive.
 */
public class MIRConnectionManager {
	private static final MIRConnectionManager instance = new MIRConnectionManager();
	private final Set<String> caseSensitiveConnections = new HashSet<String>();

	public static MIRConnectionManager getInstance() {
		return instance;
	}

	/**
	 * Starts the run's settings anew from the Miscellaneous option, whose -case.sensitive.connections "c1;c2" lists
	 * the connections whose names are case-sensitive.
	 */
	public static void init(String misc) {
		instance.caseSensitiveConnections.clear();
		String connections = MiscParams.parse(misc).getValue("-case.sensitive.connections");
		if (connections != null && !connections.isEmpty())
			instance.caseSensitiveConnections.addAll(Arrays.asList(connections.split(";")));
	}

	/** The catalog's server, or null when unset. */
	public static String getServerName(MIRSystemPackage catalog) {
		return getConnectionProperty(catalog, "Server");
	}

	/** The catalog's database, or null when unset. */
	public static String getDatabaseName(MIRSystemPackage catalog) {
		return getConnectionProperty(catalog, "Database");
	}

	public void setServerName(MIRSystemPackage catalog, String serverName) {
		setConnectionProperty(catalog, "Server", serverName);
	}

	public void setDatabaseName(MIRSystemPackage catalog, String databaseName) {
		setConnectionProperty(catalog, "Database", databaseName);
	}

	private static void setConnectionProperty(MIRSystemPackage catalog, String name, String value) {
		MIRUdpLib.setPropertyValue(MIRUdpLib.fetchPropertyType(catalog, catalog.getElementType(), name, (byte) 0,
				"Connection", "", "SQL_VARCHAR", true), value, catalog);
	}

	private static String getConnectionProperty(MIRSystemPackage catalog, String name) {
		String value = catalog == null ? "" : MIRUdpLib.getPropertyValueValue(MIRUdpLib.fetchPropertyType(catalog,
				catalog.getElementType(), name, (byte) 0, "Connection", "", "SQL_VARCHAR", false), catalog);
		return value.isEmpty() ? null : value;
	}

	/** "connection.schema", or the one part that is not empty, or null. */
	public String getFormattedConnectionName(String connection, String schema) {
		boolean hasConnection = connection != null && !connection.isEmpty(), hasSchema = schema != null && !schema.isEmpty();
		return hasConnection && hasSchema ? connection + "." + schema : hasConnection ? connection : hasSchema ? schema : null;
	}

	/** Never null; empty by default. */
	public Set<String> getCaseSensitiveConnections() {
		return caseSensitiveConnections;
	}
}
