/*
 * Every connection comes back as a dynamic proxy over an H2 connection, where the real driver
 * returns its own connection speaking TDS to the server at host and port. Schema creation is
 * serialized on the class, so two first connections to one catalog do not both create it.
 */
package com.sybase.jdbc3.jdbc;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Sybase jConnect driver: no Sybase server can be had, so this driver takes the
 * same {@code jdbc:sybase:Tds:<host>:<port>/<catalog>} URLs and hands every connection on to one
 * embedded H2 database (MSSQLServer mode) kept in the folder named by the system property
 * {@value #DIR_PROPERTY}, else the environment variable {@value #DIR_ENV}, else
 * {@value #DEFAULT_DIR} in the working directory. Host and port are ignored; each catalog is a
 * schema of that database, made on first use and filled with the classpath resource
 * {@value #SCHEMA_RESOURCE}. Any user name and password are accepted.
 * <p>
 * As with the real driver, preparing a statement does not check it: it is prepared when first
 * executed. The only SQL rewriting is Sybase's cross-database {@code db..table}, which becomes
 * {@code db.table} (schema db). The one system procedure carried out is
 * {@code exec sp_chgattribute <table>, 'identity_burn_max', 0, '<n>'} on a plain statement: as on
 * Sybase, the table's next identity value becomes n + 1 (nothing happens to a table without an
 * identity column).
 */
public class SybDriver implements Driver {

	public static final String DIR_PROPERTY = "glk.db.dir";
	public static final String DIR_ENV = "GLK_DB_DIR";
	public static final String DEFAULT_DIR = "glk-db";
	public static final String SCHEMA_RESOURCE = "glk-schema.sql";
	private static final String PREFIX = "jdbc:sybase:Tds:";
	/** Column names of the GLK tables that H2 would otherwise take as key words. */
	private static final String NON_KEYWORDS = "VALUE,ROW,OFFSET";
	private static final Pattern IDENTITY_BURN_MAX = Pattern.compile(
			"(?i)\\s*exec\\s+sp_chgattribute\\s+(\\w+)\\s*,\\s*'identity_burn_max'\\s*,\\s*0\\s*,\\s*'(\\d+)'\\s*");

	static {
		try {
			DriverManager.registerDriver(new SybDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	static String dataDir() {
		String dir = System.getProperty(DIR_PROPERTY);
		if (dir == null) {
			dir = System.getenv(DIR_ENV);
		}
		return dir == null ? DEFAULT_DIR : dir;
	}

	/** Rewrites the SQL text when it is the first argument. */
	static void rewrite(Object[] args) {
		if (args != null && args.length > 0 && args[0] instanceof String) {
			args[0] = ((String) args[0]).replaceAll("\\b(\\w+)\\.\\.(\\w+)", "$1.$2");
		}
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String catalog = url.substring(url.lastIndexOf('/') + 1).replaceAll("[?;].*", "");
		if (!catalog.matches("\\w+")) {
			throw new SQLException("no catalog in " + url);
		}
		String h2Url = "jdbc:h2:" + new File(dataDir(), "glk").getAbsolutePath() + ";MODE=MSSQLServer;NON_KEYWORDS=" + NON_KEYWORDS;
		Connection connection = DriverManager.getConnection(h2Url, "sa", "");
		synchronized (SybDriver.class) {
			PreparedStatement query = connection.prepareStatement(
					"SELECT COUNT(*) FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = ?");
			query.setString(1, catalog.toUpperCase());
			ResultSet rs = query.executeQuery();
			rs.next();
			boolean exists = rs.getInt(1) > 0;
			query.close();
			Statement st = connection.createStatement();
			if (!exists) {
				st.execute("CREATE SCHEMA " + catalog);
				st.execute("SET SCHEMA " + catalog);
				try {
					st.execute("RUNSCRIPT FROM 'classpath:/" + SCHEMA_RESOURCE + "'");
				} catch (SQLException e) {
					st.execute("SET SCHEMA PUBLIC");
					st.execute("DROP SCHEMA " + catalog + " CASCADE");
					connection.close();
					throw e;
				}
			}
			st.execute("SET SCHEMA " + catalog);
			st.close();
		}
		return (Connection) wrap(Connection.class, new ConnectionHandler(connection));
	}

	private static Object wrap(Class<?> type, InvocationHandler handler) {
		return Proxy.newProxyInstance(SybDriver.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	private static Object call(Object target, Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	/** Rewrites SQL text and defers preparing statements. */
	private static final class ConnectionHandler implements InvocationHandler {
		private final Connection connection;

		ConnectionHandler(Connection connection) {
			this.connection = connection;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String name = method.getName();
			rewrite(args);
			if (name.equals("prepareStatement")) {
				return wrap(PreparedStatement.class, new LazyStatementHandler(connection, method, args));
			}
			if (name.equals("createStatement")) {
				return wrap(Statement.class, new StatementHandler((Statement) call(connection, method, args)));
			}
			return call(connection, method, args);
		}
	}

	/** Rewrites the SQL text given to a plain statement. */
	private static final class StatementHandler implements InvocationHandler {
		private final Statement statement;

		StatementHandler(Statement statement) {
			this.statement = statement;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			rewrite(args);
			Matcher burnMax = args != null && args.length > 0 && args[0] instanceof String
					? IDENTITY_BURN_MAX.matcher((String) args[0]) : null;
			if (burnMax != null && burnMax.matches()) {
				setIdentityBurnMax(statement.getConnection(), burnMax.group(1), Long.parseLong(burnMax.group(2)));
				// The intercepted call runs nothing through H2 and reports either no result set or
				// a count of 0.
				return method.getReturnType() == boolean.class ? Boolean.FALSE : (Object) 0;
			}
			return call(statement, method, args);
		}
	}

	/** sp_chgattribute's identity_burn_max: the table's identity column goes on at value + 1. */
	private static void setIdentityBurnMax(Connection connection, String table, long value) throws SQLException {
		PreparedStatement query = connection.prepareStatement("SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS"
				+ " WHERE TABLE_SCHEMA = SCHEMA() AND UPPER(TABLE_NAME) = UPPER(?) AND IS_IDENTITY = 'YES'");
		query.setString(1, table);
		ResultSet rs = query.executeQuery();
		if (rs.next()) {
			Statement st = connection.createStatement();
			st.execute("ALTER TABLE " + table + " ALTER COLUMN " + rs.getString(1) + " RESTART WITH " + (value + 1));
			st.close();
		}
		query.close();
	}

	/**
	 * Keeps the set-calls made before the first execution and prepares the real statement only
	 * when something else is asked of it; closing an unprepared statement is a no-op.
	 */
	private static final class LazyStatementHandler implements InvocationHandler {
		private final Connection connection;
		private final Method prepare;
		private final Object[] prepareArgs;
		private final List<Object[]> calls = new ArrayList<Object[]>();
		private PreparedStatement real;
		private boolean closed;

		LazyStatementHandler(Connection connection, Method prepare, Object[] prepareArgs) {
			this.connection = connection;
			this.prepare = prepare;
			this.prepareArgs = prepareArgs;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String name = method.getName();
			if (name.equals("hashCode")) {
				return System.identityHashCode(proxy);
			}
			if (name.equals("equals")) {
				return proxy == args[0];
			}
			if (name.equals("toString")) {
				return "statement: " + prepareArgs[0];
			}
			if (real == null) {
				if (name.equals("close")) {
					closed = true;
					return null;
				}
				if (name.equals("isClosed")) {
					return closed;
				}
				if (name.startsWith("set") || name.equals("clearParameters")) {
					calls.add(new Object[] { method, args });
					return null;
				}
				real = (PreparedStatement) call(connection, prepare, prepareArgs);
				for (Object[] recorded : calls) {
					call(real, (Method) recorded[0], (Object[]) recorded[1]);
				}
				calls.clear();
			}
			return call(real, method, args);
		}
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 6;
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
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
