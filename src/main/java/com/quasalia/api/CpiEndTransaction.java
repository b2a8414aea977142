/*
 * Commits the current transaction on the connection kept by ConnectionHolder. A driver failure
 * returns false with a response carrying the SQLException's code, message and SQL state.
 */
package com.quasalia.api;

import com.quasalia.util.ConnectionHolder;
import com.quasalia.util.Definition;
import com.quasalia.util.SamUtils;

import java.io.IOException;
import java.sql.SQLException;

public class CpiEndTransaction {

	private byte[] responseBuffer = null;

	public boolean execute() throws IOException {
		// Without a connection the request fails with 8246, as CpiExecStmt answers.
		if (ConnectionHolder.getInstance().getConnection() == null) {
			responseBuffer = SamUtils.createRespCode(Definition.JDBCSAM_ERROR, 0, "No active Connection", "");
			return false;
		}
		// Commit the connection.
		try {
			// A successful commit builds no response, so getResponseBuffer still returns null
			// afterwards.
			ConnectionHolder.getInstance().getConnection().commit();
			return true;
		} catch (SQLException ex) {
			responseBuffer = SamUtils.createRespCode((short) ex.getErrorCode(),
					0, ex.getMessage(), ex.getSQLState());
			return false;
		}
	}

	public byte[] getResponseBuffer() {
		return responseBuffer;
	}
}
