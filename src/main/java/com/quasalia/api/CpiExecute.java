/*
 * Runs again a statement stored under the packet's statement identifier, binding any input host
 * variables first. The reply is RC_OK with the update count, or an error response code.
 */
package com.quasalia.api;

import com.quasalia.app.PacketHandler;
import com.quasalia.structures.InputHv;
import com.quasalia.util.ConnectionHolder;
import com.quasalia.util.Definition;
import com.quasalia.util.SamUtils;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class CpiExecute {

	private PacketHandler packetHandler = null;
	private byte[] responseBuffer = null;
	private int rowsAffected = 0;

	public CpiExecute(PacketHandler packetHandler) {
		this.packetHandler = packetHandler;
	}

	public boolean execute() throws IOException {
		PreparedStatement stmt = null;
		// Get the stmtidentifier from the packet.
		int stmtIdentifier = packetHandler.getStatementIdentifier();

		InputHv inputHvList = packetHandler.getInputHv();
		stmt = (PreparedStatement) ConnectionHolder.getInstance().getStatement(
				stmtIdentifier);
		try {
			// An identifier with nothing stored is answered with JDBCSAM_ERROR and nothing is
			// executed.
			if (stmt == null) {
				responseBuffer = SamUtils.createRespCode(Definition.JDBCSAM_ERROR,
						0, "No statement exists for this statement identifier", "");
				return false; // error
			}else if(stmt instanceof CallableStatement){
				// Without input host variables the earlier bindings stay in force, since JDBC
				// keeps parameter values until they are cleared.
				if (inputHvList != null) {
					SamUtils.getInstance().setParameters(inputHvList,
							 (CallableStatement) stmt);
				}
				rowsAffected = ((CallableStatement)stmt).executeUpdate(); // executing a previous update statement
            }else {
				if (inputHvList != null) {
					SamUtils.getInstance().setParameters(inputHvList,
							stmt);
				}
				rowsAffected = stmt.executeUpdate(); // executing a previous update statement
			}
						
		} catch (SQLException ex) {
			// Only the driver's code narrowed to short, its message and its state go back; a
			// failure always reports zero rows.
			responseBuffer = SamUtils.createRespCode((short) ex.getErrorCode(),
					0, ex.getMessage(), ex.getSQLState());
			return false;
		} catch (IOException e) {
			responseBuffer = SamUtils.createRespCode(Definition.JDBC_IO_ERROR,
					0, e.getMessage(), "");
			return false;
		} catch (Exception e) {
			responseBuffer = SamUtils.createRespCode(Definition.JDBC_EXCEPTION,
					0, e.getMessage(), "");
			return false;
		}
		
		// The statement is not closed here, so the same identifier can be executed again.
		responseBuffer = SamUtils.createRespCode(Definition.RC_OK, rowsAffected, "",
				"");
		return true;
	}

	public byte[] getResponseBuffer() {
		return responseBuffer;
	}
}
