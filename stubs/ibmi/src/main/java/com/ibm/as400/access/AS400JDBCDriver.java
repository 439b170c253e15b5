// Stand-in for the IBM i host: replaces JTOpen's JDBC driver. jdbc:as400://<host>/<library> signs
// on as the host does and opens that library's EKD0317 in the embedded database (see Host).
package com.ibm.as400.access;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Registers itself with DriverManager once loaded; connect returns null for other URLs, needs
 * exactly host/library before any semicolon options, signs on, then returns that library's EKD0317
 * connection.
 */
public class AS400JDBCDriver implements Driver {

	private static final String PREFIX = "jdbc:as400://";

	static {
		try {
			DriverManager.registerDriver(new AS400JDBCDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String[] hostAndLibrary = url.substring(PREFIX.length()).split(";")[0].split("/");
		if (hostAndLibrary.length != 2 || !Host.isThisMachine(hostAndLibrary[0])) {
			throw new SQLException("No database at " + url, "08001");
		}
		try {
			Host.signOn(info.getProperty("user"), info.getProperty("password"));
		} catch (AS400SecurityException e) {
			throw new SQLException(e.getMessage(), "28000");
		}
		return Host.ekd0317(hostAndLibrary[1]);
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 10;
	}

	public int getMinorVersion() {
		return 7;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
