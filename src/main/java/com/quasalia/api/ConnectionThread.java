/*
 * Opens a JDBC connection on its own thread so the caller can poll for the outcome instead of
 * blocking. run leaves either the new connection or, on SQLException, the driver message and a
 * default code in the public fields, and CpiConnect sets stopRequested once it stops waiting.
 */
package com.quasalia.api;

import com.quasalia.util.Definition;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

class ConnectionThread extends Thread {
	private String userId;
	private String passWord;
	private String url;
	public Connection connection;
	public String errorMessage = "";
	public int errorCode;
	public volatile boolean stopRequested = false;

	ConnectionThread(Connection conn, String url, String userId, String passWord) {
		connection = conn;
		this.url = url;
		this.userId = userId;
		this.passWord = passWord;

	}

	@Override
	public void run() {
		try {
			connection = DriverManager.getConnection(url, userId, passWord);
			// A caller that stopped waiting will never take this connection, so it is closed.
			if (stopRequested) connection.close();
		} catch (SQLException exception) {
			// The polling caller reads a non-empty message as the failure signal.
			errorMessage = exception.getMessage();
			errorCode = Definition.ERROR_CODE_DEFAULT;
		}

	}

}
