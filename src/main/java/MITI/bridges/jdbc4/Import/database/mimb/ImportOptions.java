/*
 * Holds the settings of one JDBC import. Driver and URL are fixed when the object is made; the
 * other values are set one by one. The database and schema filters can be given as filter text,
 * which is parsed with SqlFilterParser and wrapped for Database or Schema targets.
 */
package MITI.bridges.jdbc4.Import.database.mimb;

import MITI.bridges.sqlfilter.JdbcSqlFilterPrinter;
import MITI.bridges.sqlfilter.SqlFilterParser;
import MITI.bridges.sqlfilter.SqlFilterPrinter.TargetType;

/**
 * The settings of a JDBC import: driver, URL, login, filters and miscellaneous switches.
 */
public class ImportOptions {
	/**
	 * Final, so it can be set only by the constructor, as can the URL.
	 */
	private final String driver;
	private final String url;
	private String user;
	private String password;
	private String miscellaneous;
	/**
	 * Each filter stays null until its setter runs, so callers of the getters must set it first.
	 */
	private JdbcSqlFilterPrinter catalogsFilter;
	private JdbcSqlFilterPrinter schemasFilter;
	private JdbcSqlFilterPrinter tableFilter;

	public ImportOptions(String driver, String url) {
		this.driver = driver;
		this.url = url;
	}

	public String getDriver() {
		return driver;
	}

	public String getUrl() {
		return url;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getMiscellaneous() {
		return miscellaneous;
	}

	public void setMiscellaneous(String miscellaneous) {
		this.miscellaneous = miscellaneous;
	}

	/** The databases to import, as a filter. */
	public void setCatalogs(String catalogs) {
		// Each call replaces the previous filter; null or blank input still builds a filter, whose
		// behaviour depends on SqlFilterParser.
		catalogsFilter = new JdbcSqlFilterPrinter(new SqlFilterParser(catalogs), TargetType.Database);
	}

	public JdbcSqlFilterPrinter getCatalogsFilter() {
		return catalogsFilter;
	}

	/** The schemas to import, as a filter; the same as setSchemasFilter with that filter. */
	public void setSchemas(String schemas) {
		// Routed through setSchemasFilter, so a later direct call to that setter overrides this
		// one.
		setSchemasFilter(new JdbcSqlFilterPrinter(new SqlFilterParser(schemas), TargetType.Schema));
	}

	public void setSchemasFilter(JdbcSqlFilterPrinter schemasFilter) {
		this.schemasFilter = schemasFilter;
	}

	public JdbcSqlFilterPrinter getSchemasFilter() {
		return schemasFilter;
	}

	/**
	 * The table filter has no text form here; the caller builds the JdbcSqlFilterPrinter.
	 */
	public void setTableFilter(JdbcSqlFilterPrinter tableFilter) {
		this.tableFilter = tableFilter;
	}

	public JdbcSqlFilterPrinter getTableFilter() {
		return tableFilter;
	}
}
