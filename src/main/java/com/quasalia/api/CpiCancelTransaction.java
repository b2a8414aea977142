package com.quasalia.api;

import com.quasalia.util.ConnectionHolder;
import com.quasalia.util.Definition;
import com.quasalia.util.SamUtils;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * The <code> CpiCancelTransaction </code> class implements the functionality
 * of the api cpiCancelTransaction defined in the client application. This
 * api is used to roll back the changes made after the start of the
 * transaction upto the transaction open step.
 *
 * 
 */
public class CpiCancelTransaction {
    /**
	 * The response buffer associated with this object.
	 */
	private byte[] responseBuffer = null;

	/**
	 * Constructor for CpiCancelTransaction.
	 * 
	 */
	public CpiCancelTransaction() {

	}

	/**
	 * Executes the functionality of the api CpiCancelTransaction defined in the
	 * client application.
	 * 
	 * 
	 * @throws IOException
	 */
	public boolean execute() throws IOException {
		Connection connection = ConnectionHolder.getInstance().getConnection();
		// Without a connection the request fails with 8246, as CpiExecStmt answers.
		if (connection == null) {
			responseBuffer = SamUtils.createRespCode(Definition.JDBCSAM_ERROR, 0, "No active Connection", "");
			return false;
		}

		try {
			// Undoes all work since the last commit. Per JDBC, this throws SQLException while
			// auto-commit is on, and the exception reaches the client as an error response.
			connection.rollback();

		} catch (SQLException sqlException) {
			responseBuffer = SamUtils.createRespCode((short) sqlException.getErrorCode(), 0, sqlException.getMessage(), sqlException.getSQLState());
			return false;
		}

		// On success the response buffer stays unset.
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
