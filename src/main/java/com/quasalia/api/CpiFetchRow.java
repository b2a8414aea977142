package com.quasalia.api;

import com.quasalia.app.PacketHandler;
import com.quasalia.jdbc.CatalogManager;
import com.quasalia.structures.CatalogHolder;
import com.quasalia.structures.HostVariableHolder;
import com.quasalia.structures.OutputHv;
import com.quasalia.util.ConnectionHolder;
import com.quasalia.util.Definition;
import com.quasalia.util.SamUtils;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Fills one 16000-byte response with as many whole rows of the current result set as fit. A row
 * that does not fit is saved and sent first on the next call.
 */
public class CpiFetchRow {

	private PacketHandler packetHandler = null;
	private byte[] responseBuffer = new byte[Definition.MAX_PACKET_SIZE];

	public CpiFetchRow(PacketHandler packetHandler) {
		this.packetHandler = packetHandler;
	}

	public boolean execute() throws SQLException, IOException {
		PacketHandler resPacketHandler = null;
		CatalogManager catalog = null;
		OutputHv hvList = null;
		int noOfRows = 0;
		int resRowCnt = 0;
		int[] typeArray = null;
		Object[] dataArray = null;
		// Rows start after a 10-byte header: int32 size plus three int16 fields, written at the
		// end.
		int size = 10;
		boolean isExceeded = false;
		boolean moreResults = false;
		Object tmpVal = null;

		// Get the statement identifier from the packet handler.
		int stmtIdentifier = packetHandler.getStatementIdentifier();
		try {
			// Create a packet handler for the response buffer.
			resPacketHandler = new PacketHandler(responseBuffer, 16000, 7);
			// Get the catalog manager from catalog holder.
			catalog = CatalogHolder.getInstance().getCatalog(stmtIdentifier);
			// Get the output host variables from the resource holder for the
			// statement ID.
			hvList = (OutputHv) HostVariableHolder.getInstance()
					.getHostVariable(Definition.PACKET_OUT_HV, stmtIdentifier);
			// An identifier with no statement begun, or none selected, answers 8246 as CpiSelectOne
			// does.
			if (hvList == null || ConnectionHolder.getInstance().getcurrentResultSet(stmtIdentifier) == null) {
				responseBuffer = SamUtils.createRespCode(Definition.JDBCSAM_ERROR, 0, "Statement does not exist", "");
				return false;
			}
			typeArray = hvList.getCpiDataTypes();
			// This is the number of columns in each row, not a row count.
			noOfRows = hvList.getHostVariableCount();
			// Get the resultset from the resource holder for the statement ID.
			ResultSet rs = ConnectionHolder.getInstance()
					.getcurrentResultSet(stmtIdentifier);
			resPacketHandler.getBufferHandler().setBufferPos(size);
			/* Check if there is any over-flowed data from the previous execution. */
			
			if ((dataArray = ConnectionHolder.getInstance()
					.getOverFlowedData(stmtIdentifier)) != null) {
				ConnectionHolder.getInstance().removeOverFlowedData(
						stmtIdentifier);
				// Counted before the fit check; the decrement below removes it again if the row
				// does not fit.
				resRowCnt++;
				int bytesNeeded = computeRowSize(dataArray, typeArray);
				// Write the data to packet only if the current row can be
				// written completely. Else flag the over-flow and keep the row again.
				if (size + bytesNeeded < 16000) {
					resPacketHandler.writeRowData(typeArray, dataArray);
					size += bytesNeeded;
				} else {
					isExceeded = true;
					ConnectionHolder.getInstance().addOverFlowedData(stmtIdentifier, dataArray);
				}
			}
			/*
			 * While rows are available in result set and the packet has not
			 * over-flowed
			 */

			while (!isExceeded && rs.next()) {
				dataArray = new Object[noOfRows];
				resRowCnt++;
				// Get data for each column in the host variable list.
				for (int index = 1; index <= noOfRows; index++) {
					dataArray[index - 1] = SamUtils.getInstance()
							.getZimDataAtIndex(rs, index,
									hvList.getCpiDataTypeAtIndex(index - 1));
				}
				// Check if catalog is present and the out-put is in JDBC index
				// format. If yes, then rotate the first three values of the row once; a saved
				// row is already rotated. The rotation reads indexes 0 to 2, so rows need at
				// least three values whenever the catalog uses JDBC indexes.
				if (catalog != null && catalog.IsJDBCIndexes()) {
					tmpVal = dataArray[2];
					dataArray[2] = dataArray[1];
					dataArray[1] = dataArray[0];
					dataArray[0] = tmpVal;
				}
				int bytesNeeded = computeRowSize(dataArray, typeArray);
				// Write the data to packet only if the current row can be
				// written completely. Else flag the over-flow and store this
				// row for the next execuetion.
				if (size + bytesNeeded < 16000) {
					resPacketHandler.writeRowData(typeArray, dataArray);
					size += bytesNeeded;
				} else {
					isExceeded = true;
					ConnectionHolder.getInstance().addOverFlowedData(
							stmtIdentifier, dataArray);
				}
			}
			// If over-flow exists, then set more results flag to true.
			if (isExceeded) {
				moreResults = true;
				// The row that did not fit was counted but not written.
				resRowCnt--;
			}
			// The header goes in last, at offset 0, because size and row count are known only
			// after the rows are written.
			resPacketHandler.getBufferHandler().setBufferPos(0);
			/*
			 * Write data into the packet buffer - size, status, no. of rows &
			 * more results flag.
			 */
			resPacketHandler.getBufferHandler().putInt32(size);
			resPacketHandler.getBufferHandler().putInt16((short) 0);
			resPacketHandler.getBufferHandler().putInt16((short) resRowCnt);
			if (moreResults) {
				// A value of 1 tells the client that more rows are waiting for another fetch.
				resPacketHandler.getBufferHandler().putInt16((short) 1);
			} else {
				resPacketHandler.getBufferHandler().putInt16((short) 0);
			}
			return true;
		} catch (IOException ex) {
			// On an I/O error the saved row is discarded; an SQLException leaves it in place.
			if (ConnectionHolder.getInstance().getOverFlowedData(stmtIdentifier) != null) {
				ConnectionHolder.getInstance().removeOverFlowedData(stmtIdentifier);
			}
			responseBuffer = SamUtils.createRespCode(Definition.JDBC_IO_ERROR,
					0, ex.getMessage(), "");
			return false;
		} catch (SQLException ex) {
			responseBuffer = SamUtils.createRespCode((short) ex.getErrorCode(),
					0, ex.getMessage(), ex.getSQLState());
			return false;
		}
	}

	/**
	 * Each column takes one indicator byte plus its data size; columns of 4 and 20 bytes give 26.
	 */
	private int computeRowSize(Object[] dataArray, int[] typeArray) {
		int size = 0;
		for (int index = 0; index < typeArray.length; index++) {
			size += 1
					+ SamUtils.getInstance().computeDataSize(dataArray[index],
							typeArray[index]);
		}
		return size;
	}

	public byte[] getResponseBuffer() {
		return responseBuffer;
	}
}
