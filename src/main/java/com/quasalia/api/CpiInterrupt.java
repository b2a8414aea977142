/*
 * Cancels the statement kept under the packet's statement identifier. A driver failure is answered
 * with its code, message and SQL state.
 */
package com.quasalia.api;

import com.quasalia.app.PacketHandler;
import com.quasalia.util.ConnectionHolder;
import com.quasalia.util.SamUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;

public class CpiInterrupt {

	private PacketHandler packetHandler = null;
	private byte[] responseBuffer = null;

	public CpiInterrupt(PacketHandler packetHandler) {
		this.packetHandler = packetHandler;
	}

	public boolean execute() throws IOException {
		// Get stmt identifier from packet.
		int stmtIdentifier = packetHandler.getStatementIdentifier();
		// Get statement object corresponding to the statement ID.
		Statement stmt = ConnectionHolder.getInstance().getStatement(
				stmtIdentifier);
		try {
			// Interrupt execution of the statement.
			if (stmt != null) {
				stmt.cancel();
			}
		} catch (SQLException ex) {
			responseBuffer = SamUtils.createRespCode((short) ex.getErrorCode(),
					0, ex.getMessage(), ex.getSQLState());
			return false;
		}
		// Success builds no response, so getResponseBuffer returns null.
		return true;
	}

	public byte[] getResponseBuffer() {
		return responseBuffer;
	}
}
