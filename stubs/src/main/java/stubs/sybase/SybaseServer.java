package stubs.sybase;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.hsqldb.server.Server;

/**
 * Stand-in for a Sybase ASE server, which cannot be had here: an HSQLDB server on 127.0.0.1 that
 * serves a database for each {@code <database>.sql} script of its data folder. The script is run
 * at start, its statements separated by lines holding only "go" as in isql scripts. Each database
 * also answers the Sybase catalog tables that the importer reads, as views over its information
 * schema: sysusers (the schemas), sysobjects (tables 'U', views 'V' and procedures 'P') and
 * syscomments (the text of views and procedures).
 */
public class SybaseServer {
	private static final String[] CATALOG = {
			"CREATE VIEW sysusers AS SELECT SCHEMA_NAME AS uid, SCHEMA_NAME AS name FROM INFORMATION_SCHEMA.SCHEMATA",
			"CREATE VIEW sysobjects AS SELECT TABLE_SCHEMA || '.' || TABLE_NAME AS id, TABLE_NAME AS name,"
					+ " CASE TABLE_TYPE WHEN 'VIEW' THEN 'V' ELSE 'U' END AS type, TABLE_SCHEMA AS uid"
					+ " FROM INFORMATION_SCHEMA.TABLES UNION ALL SELECT SPECIFIC_SCHEMA || '.' || SPECIFIC_NAME,"
					+ " ROUTINE_NAME, 'P', ROUTINE_SCHEMA FROM INFORMATION_SCHEMA.ROUTINES",
			"CREATE VIEW syscomments AS SELECT TABLE_SCHEMA || '.' || TABLE_NAME AS id, 1 AS colid,"
					+ " 'CREATE VIEW ' || TABLE_SCHEMA || '.' || TABLE_NAME || ' AS ' || VIEW_DEFINITION AS text"
					+ " FROM INFORMATION_SCHEMA.VIEWS UNION ALL SELECT SPECIFIC_SCHEMA || '.' || SPECIFIC_NAME, 1,"
					+ " ROUTINE_DEFINITION FROM INFORMATION_SCHEMA.ROUTINES" };

	/** Starts the server and seeds its databases; port 0 takes a free port, which getPort() of the result gives. */
	public static Server start(int port, File dataFolder) throws Exception {
		if (port == 0)
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
		Server server = new Server();
		server.setAddress("127.0.0.1");
		server.setPort(port);
		server.setSilent(true);
		server.setLogWriter(null);
		server.setErrWriter(null);
		server.setNoSystemExit(true);
		File[] scripts = dataFolder.listFiles((folder, name) -> name.endsWith(".sql"));
		for (int i = 0; i < scripts.length; i++) {
			server.setDatabaseName(i, scripts[i].getName().replaceFirst("\\.sql$", ""));
			server.setDatabasePath(i, "mem:" + port + "/" + scripts[i].getName());
		}
		server.start();
		for (File script : scripts)
			try (Connection connection = DriverManager.getConnection("jdbc:hsqldb:mem:" + port + "/" + script.getName(),
					"SA", ""); Statement statement = connection.createStatement()) {
				for (String batch : Files.readString(script.toPath()).split("(?im)^\\s*go\\s*$"))
					if (!batch.isBlank())
						statement.execute(batch);
				for (String view : CATALOG)
					statement.execute(view);
				statement.execute("ALTER CATALOG PUBLIC RENAME TO \"" + script.getName().replaceFirst("\\.sql$", "") + "\"");
			}
		return server;
	}

	/** {@code SybaseServer <port> <data folder>} */
	public static void main(String[] args) throws Exception {
		Server server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Sybase stand-in on 127.0.0.1:" + server.getPort());
	}
}
