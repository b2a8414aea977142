package com.quasalia.api;

import com.quasalia.app.PacketHandler;
import com.quasalia.app.Processor;
import com.quasalia.util.ConnectionHolder;
import com.quasalia.util.Definition;
import com.quasalia.util.SamUtils;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * The
 * 
 * @code CpiConnect class implements the functionality of the api cpiConnect
 *       defined in the client application. This api is used for setting
 *       JDBC Connection string values to connect with Zim Server and to connect
 *       different Relational Data Stores like MySQL, Oracle, Sql Server
 * 
 * 
 */
public class CpiConnect {

	/*
	 * The server name which is used to connect with a particular Relational Data
	 * Store
	 */
	private String serverName = null;

	/*
	 * The Application Name which is used to uniquely identify the the Zim
	 * Application
	 */
	private String applicationName = null;

	/*
	 * After successfully connecting to Zim Server, see the
	 * 
	 * @see #userId to connect with a particular Relational Data Store. When
	 * userId is wrong will get errors from each Relational DB
	 */

	private String userId = null;
	/**
	 * After successfully connecting to Zim Server, see the
	 * 
	 * @see #passWord to connect with a particular Relational Data Store. When
	 *      passWord is wrong will get errors from each Relational DB
	 */
	private String passWord = null;
	/**
	 * which is used to uniquely identify the Relational Data Store's server
	 */

	private String host = null;
	/**
	 * which is used to uniquely identify the port number of host for Relational
	 * Data Store, e.g. 3306 which is port for Mysql
	 */
	private String port = null;

	/**
	 * Used only for Oracle. When non-empty, it replaces host, port and application name in the
	 * URL.
	 */
	private String extraParms = null;

	/**
	 * Used for setting error message
	 */
	private String errorMessage = "";

	/**
	 * used for setting error code
	 */

	private int errorCode;
	/**
	 * The response buffer associated with this object.
	 */
	private byte[] responseBuffer = null;

	private Connection connection = null;

	/**
	 * Constructor for CpiConnect.
	 * 
	 * @param packetHandler
	 *            The packetHandler instance associated with this object. This
	 *            defines the packet of cpiConnect
	 */
	public CpiConnect(PacketHandler packetHandler) throws IOException {
		// Every packet field is converted with toString(), so each one must be present.
		applicationName = packetHandler.getApplicationName().toString();
		serverName = packetHandler.getserverName().toString();
		userId = packetHandler.getuserId().toString();
		passWord = packetHandler.getpassWord().toString();
		port = packetHandler.getportNumber().toString();
		host = packetHandler.gethostName().toString();
		extraParms = packetHandler.getextraParms().toString();
	}

	/**
	 * Executes the functionality of the api cpiConnect defined in the client
	 * application.
	 * 
	 * 
	 * @throws IOException
	 */
	public boolean execute() throws IOException, SQLException {

		// Server names match case-insensitively, and each selects a driver class and URL prefix.
		// An unknown name leaves the connection null and sets 8246.
		if (serverName.equalsIgnoreCase("db2")) connection = connectSql("com.ibm.db2.jcc.DB2Driver", "jdbc:db2://");

		else if (serverName.equalsIgnoreCase("mysql")) connection = connectSql("com.mysql.jdbc.Driver", "jdbc:mysql://");

		else if (serverName.equalsIgnoreCase("oracle")) connection = connectSql("oracle.jdbc.driver.OracleDriver", "jdbc:oracle:thin:");
		
		else if (serverName.equalsIgnoreCase("sqlserver")) connection = connectSql("net.sourceforge.jtds.jdbc.Driver", "jdbc:jtds:sqlserver://");

		else if (serverName.equalsIgnoreCase("postgres")) connection = connectSql("org.postgresql.Driver", "jdbc:postgresql://");
		

		else if (serverName.equalsIgnoreCase("zimserver")) connection = connectSql("zim.jdbc.ZJ_Driver", "jdbc:zim://");
			

		else {
			errorMessage = "Invalid server name " + '"' + serverName + '"' + '.';
			errorCode = Definition.JDBCSAM_ERROR;
		}
		// The connection is null after an unknown server name, a missing driver class, a failed
		// login or a timeout. errorCode and errorMessage then give the cause.
		if (connection == null) {
			responseBuffer = SamUtils.createRespCode((short) errorCode, 0, errorMessage, "");
			return false;
		}
		ConnectionHolder.getInstance().setConnection(connection);
		ConnectionHolder.getInstance().setServerName(serverName);
		// Postgres and Oracle run with auto-commit off, so changes wait for an explicit commit or
		// a CpiCancelTransaction rollback.
		if (serverName.equalsIgnoreCase("postgres")) ConnectionHolder.getInstance().getConnection().setAutoCommit(false);
		if (serverName.equalsIgnoreCase("oracle")) ConnectionHolder.getInstance().getConnection().setAutoCommit(false);

		try {
			// Only a successful connect sends 1 as the second argument; every other response shown
			// sends 0.
			responseBuffer = SamUtils.createRespCode(Definition.RC_OK, 1, "", "");
		} catch (IOException ioException) {
		}
		return true;
	}

	/**
	 * create connection with Relational Data Store
	 * 
	 * @param className
	 *            , the Database driver name for specific tables
	 * @param subProtocol
	 *            , the Database String name that used to create protocol for
	 *            specific tables
	 * @return connection , if connection created successfully
	 */
	private Connection connectSql(String className, String subProtocol) throws SQLException {

		String url = null;

		try {

			if (serverName.equalsIgnoreCase("postgres")) {

				url = subProtocol + host + ':' + port + "/" + applicationName + "?PrepareThreshold=0&protocolVersion=3&stringtype=unspecified&socketTimeout=300&tcpKeepAlive=true";

			} else if (serverName.equalsIgnoreCase("oracle")) {
				if (extraParms.length() > 0) {
					url = subProtocol + extraParms;
				} else {
					// For example, host db, port 1521 and name orcl give
					// "jdbc:oracle:thin:@db:1521/orcl".
					url = subProtocol + "@" + host + ":" + port + "/" + applicationName;
				}

			} else if (serverName.equalsIgnoreCase("zimserver")) {
				url = subProtocol + host + ":" + port + "/" + applicationName;
			} else if (serverName.equalsIgnoreCase("mysql") || serverName.equalsIgnoreCase("db2")) {
				url = subProtocol + host + ":" + port + "/" + applicationName;
			} else if (serverName.equalsIgnoreCase("sqlserver")) {
				url = subProtocol + host + ":" + port + ";DatabaseName=" + applicationName + ";sendStringParametersAsUnicode=false";
			}
			// The password is masked in trace output.
			if (Processor.tracing) System.out.println("URL=" + url + " User=" + userId + " PWD=****");
			// Loading the class lets the driver register with DriverManager. If the class is
			// missing, 8248 is reported.
			Class.forName(className);
			int timer = 0;
			int incr = 100;
			ConnectionThread connectionThread = new ConnectionThread(connection, url, userId, passWord);
			Thread thread = new Thread(connectionThread);
			// Daemon, so a connect attempt that never returns cannot keep the JVM alive after
			// polling gives up.
			thread.setDaemon(true);
			thread.start();

			// poll the connecting thread until it succeeds, fails or the timeout passes
			while (true) {
				// Checks every 100 ms. The timer counts sleeps only and stops once it passes
				// 60000, at 60100 ms after 601 sleeps.
				if (connectionThread.connection != null) {
					connection = connectionThread.connection;
				} else if (connectionThread.errorMessage.length() > 0) {
					errorMessage = connectionThread.errorMessage;
					errorCode = connectionThread.errorCode;
				} else {
					try {
						// Interruption is ignored, so the wait continues.
						Thread.sleep(incr);
					} catch (InterruptedException ie) {
					}
					timer = timer + incr;
					if (timer > 60000) {
						errorMessage = "Connection Timeout";
						errorCode = Definition.TIMEOUT_ERRORCODE;
						connectionThread.stopRequested = true;
					} else continue;
				}
				thread.interrupt();
				break;
			}

		} catch (ClassNotFoundException exception) {

			errorMessage = exception.getMessage();
			errorCode = Definition.ERROR_CODE_DEFAULT;

		}

		return connection;
	}

	/**
	 * Returns the response buffer.
	 * 
	 * @return the response buffer
	 */
	public byte[] getResponseBuffer() {
		return responseBuffer;
	}

}
