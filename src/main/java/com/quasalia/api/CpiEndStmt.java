package com.quasalia.api;

import com.quasalia.app.PacketHandler;
import com.quasalia.structures.CatalogHolder;
import com.quasalia.util.ConnectionHolder;
import com.quasalia.util.Definition;
import com.quasalia.util.SamUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Closes the statement held for an identifier and drops the query text and catalog stored under
 * the same identifier.
 */
public class CpiEndStmt {

	private PacketHandler packetHandler = null;
	private byte[] responseBuffer = null;

	public CpiEndStmt(PacketHandler packetHandler) {
		this.packetHandler = packetHandler;
	}

	public boolean execute() throws IOException {
		// Get the statement ID.
		int stmtIdentifier = packetHandler.getStatementIdentifier();
		// Get the statement object corresponding to the ID.
		Statement stmt = ConnectionHolder.getInstance().getStatement(
				stmtIdentifier);
		try {
			// Close the statement.
			if (stmt != null) {
				// If close throws, the removals below are skipped and the identifier keeps all its
				// entries.
				stmt.close();
			}
			// Remove the resources associated with the statement from the
			// resource holder.
			ConnectionHolder.getInstance().removeStatement(stmtIdentifier);
			ConnectionHolder.getInstance().removeQuery(stmtIdentifier);
			CatalogHolder.getInstance().removeCatalog(stmtIdentifier);
		} catch (SQLException ex) {
			responseBuffer = SamUtils.createRespCode((short) ex.getErrorCode(),
					0, ex.getMessage(), ex.getSQLState());
			return false;
		}
		responseBuffer = SamUtils.createRespCode(Definition.RC_OK, 0, "", ""); // success
		// Returns false on success as well; the zero response code is what marks success.
		return false;
	}

	public byte[] getResponseBuffer() {
		return responseBuffer;
	}
}
