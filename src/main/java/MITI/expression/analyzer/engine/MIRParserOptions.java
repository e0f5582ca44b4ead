package MITI.expression.analyzer.engine;

/**
 * What the SQL dialect of a database type allows.
 */
public class MIRParserOptions {
	private final int databaseType;

	public MIRParserOptions(int databaseType, int parserType) {
		this.databaseType = databaseType;
	}

	/** Names may be schema.package.function (Oracle). */
	public boolean supportPackages() {
		return databaseType == 1;
	}

	/** The case of names depends on the server or connection setup (SQL Server, MySQL, Sybase ASE). */
	public static boolean isConfigurableCollation(int databaseType, int parserType) {
		return databaseType == 2 || databaseType == 10 || databaseType == 26;
	}
}
