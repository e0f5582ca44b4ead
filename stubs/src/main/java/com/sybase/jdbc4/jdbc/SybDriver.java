package com.sybase.jdbc4.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Logger;

import org.hsqldb.jdbc.JDBCDriver;

/**
 * Stand-in for the Sybase jConnect 4 JDBC driver, which no registry serves. It takes the URLs
 * jdbc:sybase:Tds:host:port[/database] and connects, through the HSQLDB client driver, to the
 * database of that name (master when none is named) that the stand-in server
 * {@link stubs.sybase.SybaseServer} serves at host:port.
 */
public class SybDriver implements Driver {
	private static final String PREFIX = "jdbc:sybase:Tds:";

	static {
		try {
			DriverManager.registerDriver(new SybDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		String address = url.substring(PREFIX.length());
		int slash = address.indexOf('/');
		String database = slash < 0 || slash == address.length() - 1 ? "master" : address.substring(slash + 1);
		return new JDBCDriver().connect("jdbc:hsqldb:hsql://" + (slash < 0 ? address : address.substring(0, slash))
				+ "/" + database, info);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 7;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() {
		return Logger.getLogger(SybDriver.class.getName());
	}
}
