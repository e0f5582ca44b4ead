package MITI.bridges.jdbc4.Import.database.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import MITI.MIRException;
import MITI.bridges.bridgelib.parsers.OperationParser;
import MITI.bridges.bridgelib.parsers.SQLViewParser;
import MITI.bridges.cache.MIMBCache;
import MITI.bridges.javabridge.BridgeOptions;
import MITI.bridges.javabridge.JavaBridge;
import MITI.bridges.jdbc4.Import.database.metadata.DatabaseImporter;
import MITI.bridges.jdbc4.Import.database.metadata.StreamingLoader;
import MITI.bridges.jdbc4.Import.database.mimb.ImportOptions;
import MITI.bridges.jdbc4.Import.database.multimodel.DirectoryImporterAbstract;
import MITI.bridges.jdbc4.Import.database.multimodel.mir.CatalogBasedModelProcessor;
import MITI.bridges.profiles.ProfileIds;
import MITI.bridges.sqlfilter.JdbcSqlFilterPrinter;
import MITI.bridges.sqlfilter.SqlFilterParser;
import MITI.bridges.sqlfilter.SqlFilterPrinter;
import MITI.expression.analyzer.MIRExpressionAnalyzer;
import MITI.messages.MIRJdbcCommon.MBI_JDBC4;
import MITI.sdk.MIRDirectoryStructureModel;
import MITI.sdk.MIRModel;
import MITI.sdk.MIRStoreModel;
import MITI.sdk.mix.MIRMixManager;
import MITI.util.log.MIRLogger;

/**
 * A bridge that imports a database over JDBC: into one store model, or into a directory structure
 * with a model per schema and a data integration model per stored procedure.
 */
public abstract class JdbcImportBridge extends JavaBridge {
	protected DatabaseImporter dbImporter;
	protected ImportOptions options;
	private Connection connection;

	protected abstract ImportOptions createOptions(BridgeOptions options) throws MIRException;

	public abstract DatabaseImporter getDatabaseImporter(String subImportKey) throws MIRException;

	protected abstract DirectoryImporterAbstract getDirectoryImporter(BridgeOptions options, StreamingLoader loader);

	/** The URL prefix, host, port and database; a host that is a whole JDBC URL is taken as it is. */
	protected String buildJdbcUrl(String prefix, String host, String hostSeparator, String port,
			String databaseSeparator, String database) {
		if (host.startsWith("jdbc:"))
			return host;
		return prefix + host + (port.isEmpty() ? "" : hostSeparator + port)
				+ (database.isEmpty() ? "" : databaseSeparator + database);
	}

	/** Loads the driver class that the options name. */
	protected void initCommonOptions(ImportOptions options, BridgeOptions bridgeOptions) throws MIRException {
		try {
			Class.forName(options.getDriver());
		} catch (ClassNotFoundException e) {
			throw new MIRException(MBI_JDBC4.ERR_DRIVER_NOT_FOUND.getMessage(options.getDriver()), e);
		}
	}

	protected void printJdbcUrlConstructedLogMessage(ImportOptions options) {
		MBI_JDBC4.STS_JDBC_URL.log(options.getUrl(), options.getDriver());
	}

	/** Restricts the schemas to one, given quoted; a quoted name keeps its case only where the database does. */
	public void createSchemaFilters(ImportOptions options, String schema, boolean caseSensitive) {
		options.setSchemasFilter(new JdbcSqlFilterPrinter(
				new SqlFilterParser(caseSensitive ? schema : schema.replace("'", "")), SqlFilterPrinter.TargetType.Schema));
	}

	/** The connection of the run, opened on first use with the options' URL, user and password. */
	public Connection getConnection() throws MIRException {
		if (connection == null) {
			Properties login = new Properties();
			login.setProperty("user", options.getUser());
			login.setProperty("password", options.getPassword());
			try {
				connection = DriverManager.getConnection(options.getUrl(), login);
			} catch (SQLException e) {
				throw new MIRException(MBI_JDBC4.ERR_CONNECTION.getMessage(options.getUrl(), e.getMessage()), e);
			}
		}
		return connection;
	}

	private void closeConnection() {
		try {
			if (connection != null)
				connection.close();
		} catch (SQLException e) {
			// the import is done
		}
		connection = null;
	}

	/** Maps the views of the model to the columns they read. */
	public void parseViews(MIRStoreModel model) throws MIRException {
		SQLViewParser.processSqlViewAssociations(MIRLogger.getLogger(), model, 0,
				MIRExpressionAnalyzer.getExpressionDatabaseType(model.getSystemType()),
				new SQLViewParser.SQLViewParserParams() {
				});
	}

	private void setOrigin(MIRModel model, int profileId) {
		model.addMetadataOrigin(generateMetadataOrigin());
		model.getMetadataOrigin().setProfileId(profileId);
	}

	/** One store model of the database, with the lineage of its views and procedures. */
	public MIRStoreModel run(BridgeOptions bridgeOptions) throws MIRException {
		options = createOptions(bridgeOptions);
		try {
			MIRStoreModel model = new MIRStoreModel();
			model.setName(getConnection().getCatalog());
			setOrigin(model, ProfileIds.RDBMS_RELATIONAL_DATABASE__DATABASE);
			DatabaseImporter importer = getDatabaseImporter("");
			importer.importModel(model, new CatalogBasedModelProcessor(options), new StreamingLoader(importer, null));
			parseViews(model);
			OperationParser.processOperations(MIRLogger.getLogger(), model, 0,
					MIRExpressionAnalyzer.getExpressionDatabaseType(model.getSystemType()),
					new OperationParser.OperationParserParams() {
					});
			return model;
		} catch (SQLException e) {
			throw new MIRException(e.getMessage(), e);
		} finally {
			closeConnection();
		}
	}

	/** A directory structure of the database, its models saved through the mix manager. */
	public MIRDirectoryStructureModel run(BridgeOptions bridgeOptions, MIRMixManager mixManager) throws MIRException {
		options = createOptions(bridgeOptions);
		try {
			DatabaseImporter importer = getDatabaseImporter("");
			MIRDirectoryStructureModel dsm = new MIRDirectoryStructureModel();
			dsm.setName(getConnection().getCatalog());
			dsm.setType((byte) 4);
			dsm.setSystemType(importer.getSystemType());
			setOrigin(dsm, ProfileIds.RDBMS_RELATIONAL_DATABASE__SERVER);
			StreamingLoader loader = new StreamingLoader(importer, null);
			DirectoryImporterAbstract directoryImporter = getDirectoryImporter(bridgeOptions, loader);
			directoryImporter.init(this, options);
			directoryImporter.importDirectory(mixManager, new MIMBCache(getClass().getSimpleName(), options.getUrl(), 0, 0),
					dsm, loader);
			mixManager.saveDirectoryStructure(dsm);
			return dsm;
		} catch (SQLException e) {
			throw new MIRException(e.getMessage(), e);
		} finally {
			closeConnection();
		}
	}
}
