package com.quasalia.api;

import com.quasalia.app.PacketHandler;
import com.quasalia.jdbc.QueryManager;
import com.quasalia.structures.CatalogHolder;
import com.quasalia.structures.HostVariableHolder;
import com.quasalia.structures.OutputHv;
import com.quasalia.util.ConnectionHolder;
import com.quasalia.util.Definition;
import com.quasalia.util.SamUtils;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The <code> CpiBeginStatement </code> class implements the functionality of
 * the api cpiBeginStatement defined in the client application. This api is
 * used to prepare the statement
 * 
 * 
 */

public class CpiBeginStatement {
	/**
	 * The packet handler associated with this object.
	 */
	private PacketHandler packetHandler = null;

	/**
	 * The response buffer associated with this object.
	 */
	private byte[] responseBuffer = null;

	/**
	 * 
	 * Constructor for CpiBeginStatement.
	 * 
	 * @param packetHandler
	 *            The packetHandler instance associated with this object. This
	 *            defines the packet.
	 */
	public CpiBeginStatement(PacketHandler packetHandler) {
		this.packetHandler = packetHandler;
	}

	/**
	 * Executes the functionality of the api CpiBeginStatement defined in the
	 * client application.
	 * 
	 * 
	 * 
	 * @throws IOException
	 */

	public boolean execute() throws IOException {
		Connection connection = ConnectionHolder.getInstance().getConnection();
		PreparedStatement preparedStatement = null;
		CallableStatement callableStatement = null;
		QueryManager query = packetHandler.getQuery();
		int statementIdentifier = packetHandler.getStatementIdentifier();

		try {
			// Without a connection the request fails with 8246 before anything is registered.
			if (connection == null) {
				responseBuffer = SamUtils.createRespCode(Definition.JDBCSAM_ERROR, 0, "Connection does not exist", "");
				return false;
			}
			// Leftover overflow data for this statement identifier is dropped before the
			// identifier is reused.
			ConnectionHolder.getInstance().removeOverFlowedData(statementIdentifier);

			// getCatalog() must not be null here. For catalog functions, only the catalog and the
			// output host variables are recorded; no statement is prepared, and CpiBeginSelect
			// makes the metadata call.
			if (packetHandler.getCatalog().IscatalogFunction()) {
				if (packetHandler.getCatalog() != null) CatalogHolder.getInstance().putCatalog(statementIdentifier, packetHandler.getCatalog());
				OutputHv outputHv = packetHandler.getOutputHv();
				if (outputHv != null) HostVariableHolder.getInstance().putHostVariable(Definition.PACKET_OUT_HV, statementIdentifier, outputHv);
			} else {
				CatalogHolder.getInstance().removeCatalog(statementIdentifier);
				if (packetHandler.getQuery().getSqlStatement() != null) {
					// An update status above zero prepares a forward-only updatable cursor, so
					// rows can be changed through the result set.
					if (packetHandler.getQueryUpdateStatus() > 0) preparedStatement = connection.prepareStatement(packetHandler.getQuery().getSqlStatement(),
							ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
					else preparedStatement = connection.prepareStatement(packetHandler.getQuery().getSqlStatement());
					ConnectionHolder.getInstance().addStatement(statementIdentifier, preparedStatement);
					ConnectionHolder.getInstance().addQuery(statementIdentifier, query.getSqlStatement());
				} else {
					// With no SQL text the request is a stored procedure call. The callable
					// statement is registered, but no query text is.
					String strProcedure = query.getCallProcedureStatement();
					callableStatement = connection.prepareCall(strProcedure);
					ConnectionHolder.getInstance().addStatement(statementIdentifier, callableStatement);
				}
				if (packetHandler.getInputHv() != null) HostVariableHolder.getInstance().putHostVariable(Definition.PACKET_IN_HV, statementIdentifier, packetHandler.getInputHv());
				// CpiBeginSelect reads the output host variables back from slot 4.
				if (packetHandler.getOutputHv() != null) HostVariableHolder.getInstance().putHostVariable(Definition.PACKET_OUT_HV, statementIdentifier, packetHandler.getOutputHv());

			}

			responseBuffer = SamUtils.createRespCode(Definition.RC_OK, 0, "", "");

		} catch (SQLException sqlException) {
			responseBuffer = SamUtils.createRespCode((short) sqlException.getErrorCode(), 0, sqlException.getMessage(), sqlException.getSQLState());
			return false;
		} catch (IOException ioException) {
			responseBuffer = SamUtils.createRespCode(Definition.JDBC_IO_ERROR, 0, ioException.getMessage(), "");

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
