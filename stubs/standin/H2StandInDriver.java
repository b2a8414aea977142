/*
 * What the four stand-in drivers share (oracle.jdbc.driver.OracleDriver,
 * net.sourceforge.jtds.jdbc.Driver, com.ibm.db2.jcc.DB2Driver, zim.jdbc.ZJ_Driver): their servers
 * can't run here, so each stands in for driver and server together. It accepts only its own URL
 * form, as CpiConnect builds it, and hands the connection on to an in-memory H2 database named
 * after the database in the URL, kept while the process lives, in the server's compatibility mode.
 */
package standin;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class H2StandInDriver implements Driver {

	private final Pattern urlForm;
	private final String mode;

	/**
	 * @param urlForm the URLs accepted; its last group is the database name
	 * @param mode the H2 compatibility mode, or null for the default
	 */
	protected H2StandInDriver(String urlForm, String mode) {
		this.urlForm = Pattern.compile(urlForm);
		this.mode = mode;
	}

	protected static void register(Driver driver) {
		try {
			DriverManager.registerDriver(driver);
		} catch (SQLException exception) {
			throw new ExceptionInInitializerError(exception);
		}
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		Matcher matcher = urlForm.matcher(url);
		if (!matcher.matches()) {
			return null;
		}
		return DriverManager.getConnection("jdbc:h2:mem:" + matcher.group(matcher.groupCount()) + ";DB_CLOSE_DELAY=-1"
				+ (mode == null ? "" : ";MODE=" + mode), info);
	}

	@Override
	public boolean acceptsURL(String url) {
		return urlForm.matcher(url).matches();
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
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
