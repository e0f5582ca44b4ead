/*
 * Configures a Sybase import over the jConnect JDBC 4 driver by reading connection and filter
 * values from the bridge options, building the JDBC URL and filling a SybaseImportOptions object.
 * The first database named in the database filter goes into the URL, while the whole filter is
 * still kept as the catalog filter. The database importer is created lazily and cached, and each
 * call gets a new directory importer.
 */
package MITI.bridges.jdbc4.Import.database.sybase;

import MITI.MIRException;
import MITI.bridges.javabridge.BridgeOptions;
import MITI.bridges.javabridge.DualModelImport;
import MITI.bridges.jdbc4.Import.database.jdbc.JdbcImportBridge;
import MITI.bridges.jdbc4.Import.database.metadata.DatabaseImporter;
import MITI.bridges.jdbc4.Import.database.metadata.StreamingLoader;
import MITI.bridges.jdbc4.Import.database.mimb.ImportOptions;
import MITI.bridges.jdbc4.Import.database.multimodel.DirectoryImporterAbstract;
import MITI.bridges.jdbc4.Import.database.sybase.metadata.SybaseDatabaseImporter;
import MITI.bridges.jdbc4.Import.database.sybase.mimb.SybaseImportOptions;
import MITI.bridges.sqlfilter.JdbcSqlFilterPrinter;
import MITI.bridges.sqlfilter.SqlFilterParser;
import MITI.bridges.sqlfilter.SqlFilterPrinter;
import MITI.messages.MIRJdbcCommon.MBI_JDBC4;
import MITI.messages.MIRJdbcSybase.MBI_JDBCSYBS;

import java.util.List;

/**
 * Default implementation of Sybase Import.
 * Connects through the Sybase jConnect JDBC 4 driver.
 */
public class SybaseImportBridge extends JdbcImportBridge implements DualModelImport
{
	@Override
	protected ImportOptions createOptions(
			BridgeOptions p_bridgeOptions) throws MIRException
	{
		// get parameters from the MIR API as defined by the options:
		String l_host       = p_bridgeOptions.getValue(MBI_JDBCSYBS.BP_HOST_SYBASE, true);
		String l_port       = p_bridgeOptions.getValue(MBI_JDBCSYBS.BP_PORT_SYBASE, true);
		String l_user       = p_bridgeOptions.getValue(MBI_JDBCSYBS.BP_USER, false);
		String l_password   = p_bridgeOptions.getValue(MBI_JDBC4.BP_PASSWORD, false);
		String l_database   = p_bridgeOptions.getValue(MBI_JDBCSYBS.BP_SYBASE_DATABASE, false);
		String l_schema     = p_bridgeOptions.getValue(MBI_JDBCSYBS.BP_SYBASE_SCHEMA, false);
		String l_tables     = p_bridgeOptions.getValue(MBI_JDBC4.BP_TABLES, false);
		String l_misc       = p_bridgeOptions.getValue(MBI_JDBCSYBS.BP_MISCELLANEOUS, false);
		// Stays empty when the database option is empty or its filter yields no names, and is
		// passed to buildJdbcUrl as such.
		String l_db         = "";
		// the first database of the filter goes into the connection URL
		if (!l_database.isEmpty())
		{
			JdbcSqlFilterPrinter l_databaseFilter_p = new JdbcSqlFilterPrinter(new SqlFilterParser(l_database), SqlFilterPrinter.TargetType.Database);
			List<String> l_dbNames = l_databaseFilter_p.getFullNamesNodes();
			if (l_dbNames.size() > 0)
			{
				// Only the first name reaches the URL; with a filter naming databases A and B, the
				// URL uses A, and B is still covered through setCatalogs below.
				l_db = l_dbNames.stream().findFirst().get();
			}
		}
		
		// The pieces go in order: prefix, host, ":", port, "/", database.
		String l_url = buildJdbcUrl("jdbc:sybase:Tds:", l_host, ":", l_port, "/", l_db);
		SybaseImportOptions l_options = new SybaseImportOptions(("com.sybase.jdbc4.jdbc.SybDriver"), l_url);
		initCommonOptions(l_options, p_bridgeOptions);
		
		l_options.setCatalogs(l_database);
		l_options.setSchemas(l_schema);
		l_options.setUser(l_user);
		l_options.setPassword(l_password);
		// The raw schema string is stored as well as its parsed filter, each parsed with its own
		// target type.
		l_options.setSchemasFilter(new JdbcSqlFilterPrinter(new SqlFilterParser(l_schema), SqlFilterPrinter.TargetType.Schema));
		l_options.setTableFilter(new JdbcSqlFilterPrinter(new SqlFilterParser(l_tables), SqlFilterPrinter.TargetType.Table));
		l_options.setMiscellaneous(l_misc);
		
		// Logged only after every option is set, so the message reflects the final URL.
		printJdbcUrlConstructedLogMessage(l_options);

		return l_options;
	}

	/**
	 * @return {@link SybaseDatabaseImporter}
	 */
	public DatabaseImporter getDatabaseImporter(String p_subImportKey) throws MIRException 
	{
		// Built once from the inherited options field and reused, so p_subImportKey does not
		// change which importer comes back.
		if (dbImporter == null) {
			dbImporter = new SybaseDatabaseImporter(this, options);	
		}
		return dbImporter;
	}

	@Override
	protected DirectoryImporterAbstract getDirectoryImporter(BridgeOptions options, StreamingLoader streamingLoader)
	{
		// A fresh instance on every call, unlike the cached database importer.
		return new SybaseDirectoryImporter();
	}
	
}
