package com.quasalia.api;

import com.quasalia.app.PacketHandler;
import com.quasalia.jdbc.QueryManager;
import com.quasalia.util.ConnectionHolder;
import com.quasalia.util.Definition;
import com.quasalia.util.SamUtils;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The<code>CpiCompile</code>class implements the functionality of the api
 * cpiCompile defined in the client application.Compiles the procedures
 * 
 * 
 */
public class CpiCompile {
	/**
	 * The packet handler associated with this object.
	 */
	private PacketHandler packetHandler = null;

	/**
	 * The response buffer associated with this object.
	 */
	private byte[] responseBuffer = null;

	/**
	 * Constructor for CpiCompile.
	 * 
	 * @param packetHandler
	 *            The packetHandler instance associated with this objects
	 */
	public CpiCompile(PacketHandler packetHandler) {
		this.packetHandler = packetHandler;
	}

	/**
	 * Executes the functionality of the api CpiCompile defined in the client
	 * application.
	 * 
	 * 
	 * @throws IOException
	 */
	public boolean execute() throws IOException {
		QueryManager query = packetHandler.getQuery();
		String strProcedure = query.getCreateProcedureStatement();
		Connection connection = ConnectionHolder.getInstance().getConnection();
		Statement statement = null;
		try {
			// A plain Statement is used because the procedure text runs once with no parameters to
			// bind.
			statement = connection.createStatement();
			// The whole create-procedure text is sent as a single statement.
			statement.executeUpdate(strProcedure);
			statement.clearWarnings();
			statement.close();

			responseBuffer = SamUtils.createRespCode(Definition.RC_OK, 0, "", "");

		} catch (SQLException sqlException) {
			// The driver's own error code, message and SQL state are passed to the client. The
			// code is truncated to short.
			responseBuffer = SamUtils.createRespCode((short) sqlException.getErrorCode(), 0, sqlException.getMessage(), sqlException.getSQLState());
			return false;
		} catch (IOException exception) {
			responseBuffer = SamUtils.createRespCode(Definition.JDBC_IO_ERROR, 0, exception.getMessage(), "");
			return false;
		} finally {
			// Also closed when the text fails to compile; closing it again does nothing.
			try {
				if (statement != null) statement.close();
			} catch (SQLException sqlException) {
			}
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
