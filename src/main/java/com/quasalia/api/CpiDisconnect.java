package com.quasalia.api;

import com.quasalia.util.ConnectionHolder;
import com.quasalia.util.Definition;
import com.quasalia.util.SamUtils;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * The <code> CpiDisconnect </code> class implements the functionality of the
 * api cpiDisconnect defined in the client application. This api is used for
 * closing the database connection
 *
 *
 */

public class CpiDisconnect {
    private byte[] responseBuffer = null;

	public CpiDisconnect() {
		
	}

	/**
	 * Executes the functionality of the api cpiDisconnect defined in the client
	 * application.
	 * 
	 * @throws IOException
	 */
	public boolean execute() throws IOException {
		try {
			Connection connection = ConnectionHolder.getInstance().getConnection();
			// With no connection the call fails with 8246, as CpiExecStmt answers.
			if (connection == null) {
				responseBuffer = SamUtils.createRespCode(Definition.JDBCSAM_ERROR, 0, "No active Connection", "");
				return false;
			}
			// The closed connection stays in ConnectionHolder. Per JDBC, later use of it throws
			// SQLException.
			connection.close();
			
		} catch (SQLException sqlException) {
			responseBuffer = SamUtils.createRespCode((short) sqlException.getErrorCode(), 0, sqlException.getMessage(), sqlException.getSQLState());
			return false;
		}
		return true;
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
