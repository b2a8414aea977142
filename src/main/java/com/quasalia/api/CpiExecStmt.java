/*
 * Runs an update-style statement on the shared connection and encodes the outcome as a response
 * buffer. A plain Statement runs when there are no input host variables and the request is not
 * callable. A PreparedStatement bound with the input host variables runs when the query has SQL
 * text. Otherwise a CallableStatement is built from the procedure call text, with parameter modes
 * taken from ConnectionHolder.getParam. For OUT and INOUT parameters, getList reads the values and
 * createResponse writes them into a packet sized from their encoded lengths; other outcomes become
 * a response code packet.
 */
package com.quasalia.api;

import com.quasalia.app.BufferHandler;
import com.quasalia.app.PacketHandler;
import com.quasalia.jdbc.QueryManager;
import com.quasalia.structures.InputHv;
import com.quasalia.structures.OutputHv;
import com.quasalia.util.ConnectionHolder;
import com.quasalia.util.Definition;
import com.quasalia.util.SamUtils;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class CpiExecStmt {
	private PacketHandler packetHandler = null;

	PacketHandler responsePacketHandler = null;
	private boolean callable = false;
	private byte[] responseBuffer = null;
	private boolean returnCode = false;
	/**
	 * SQLCode and SQLMsg are filled by getList when reading an output value fails, and execute
	 * reads them back to build the error response.
	 */
	private int SQLCode = 0;
	private String SQLMsg = "";

	public CpiExecStmt(PacketHandler packetHandler) {
		this.packetHandler = packetHandler;
	}

	public boolean execute() throws IOException {
		// Get the Input host variable list from the packet
		InputHv inputHvList = packetHandler.getInputHv();
		OutputHv outHvList = packetHandler.getOutputHv();
		String sqlStatement = packetHandler.getQuery().getSqlStatement();
		int NoOfRows = 0;
		int outcnt;
		ArrayList<Object> paramValue=null;
		Statement statement = null;
		PreparedStatement stmt = null;
		CallableStatement pstmt = null;
		QueryManager query = packetHandler.getQuery();
		int stmtIdentifier = packetHandler.getStatementIdentifier();
		Connection connection = ConnectionHolder.getInstance().getConnection();
		if (connection == null) {
			responseBuffer = SamUtils.createRespCode(Definition.JDBCSAM_ERROR,
							0, "No active Connection", "");
			return false; // exception
		}
		try {
			callable = packetHandler.isCallable(); // get query type from pkt
			// Without input host variables and without the callable flag, the SQL text runs once
			// as is, and its update count becomes the row count of the RC_OK response.
			if (inputHvList == null && !callable) {
				statement = connection.createStatement();
				NoOfRows = statement.executeUpdate(sqlStatement);
				statement.close();
			} else {
				// A query with SQL text is prepared even when the packet marks it callable; only a
				// null SQL text reaches the procedure call branch.
				if (packetHandler.getQuery().getSqlStatement() != null) {
					stmt = connection.prepareStatement(packetHandler.getQuery()
							.getSqlStatement());
					// Add the resources to the resource holder for the
					// corresponding statement ID.
					ConnectionHolder.getInstance().addStatement(stmtIdentifier,
							stmt);
					ConnectionHolder.getInstance().addQuery(stmtIdentifier,
							query.getSqlStatement());

					// Set input host variables in prepared statement
					SamUtils.getInstance().setParameters(inputHvList, stmt);
					// Execute the statement.
					NoOfRows = stmt.executeUpdate();
					stmt.close();
				} else { // Callable statement

					String strProcedure = query.getCallProcedureStatement();
					pstmt = connection.prepareCall(strProcedure);
					paramValue=ConnectionHolder.getInstance().getParam();
					// The parameter modes must already be stored in ConnectionHolder by a
					// parameter request; outcnt is then used as the number of output values to
					// send back.
					outcnt = SamUtils.getInstance().setParameters(inputHvList,outHvList,paramValue,pstmt);
					pstmt.execute();
					// get the output param value in list
					if (outcnt > 0) {
						ArrayList<Object> outParamList = getList(paramValue,outHvList,pstmt);
						pstmt.close();
						// getList returns null only after catching an SQLException, having kept
						// its code and message in SQLCode and SQLMsg.
						if (outParamList == null) {
							// exception
													responseBuffer = SamUtils.createRespCode((short) SQLCode, NoOfRows,
														SQLMsg, "");
							return false;
						}

						 int[] ItemTypes = outHvList.getCpiDataTypes();
						 int pktSize=0;
					 // Each output costs what computeDataSize returns plus one byte for its null
					 // marker. For example, sizes 4 and 8 give pktSize 14, and createResponse adds
					 // 14 header bytes for a 28-byte buffer.
					 for(int i=0;i<outcnt; i++)
					 pktSize += SamUtils.getInstance().computeDataSize(outParamList.get(i),ItemTypes[i])+
					 1; // +1 for null
					 // createResponse stores the new packet in responseBuffer itself, so its
					 // return value is not kept here.
					 createResponse(pktSize, outParamList, outHvList);
					 return true;
					}
				}
			}

			responseBuffer = SamUtils.createRespCode(Definition.RC_OK, NoOfRows, "",
					"");
			return true;
		}

		catch (SQLException ex) {
			// A zero vendor code returns true, with the response code chosen from the SQL state;
			// state 0100E is answered as plain success with the row count.
			if (ex.getErrorCode() == 0) {
				String SQLState = ex.getSQLState() == null ? "" : ex.getSQLState();
				String SQLMessage = "Error while executing the statement.";
				// An empty or missing SQL state keeps the generic message instead of the driver's.
				if (SQLState.length() > 0) {
					SQLMessage = ex.getMessage();
				}
				if (SQLState.compareTo("0100E") != 0) {
					responseBuffer = SamUtils.createRespCode(Definition.JDBC_EXEC_ERROR,
							NoOfRows, SQLMessage, SQLState);
				} else {
					responseBuffer = SamUtils.createRespCode(Definition.RC_OK, NoOfRows,
							"", "");
				}
				return true;
			} else {
				// A nonzero vendor code is sent narrowed to short, together with the driver's
				// message and state, and the method returns false.
				responseBuffer = SamUtils.createRespCode((short) ex.getErrorCode(),
						NoOfRows, ex.getMessage(), ex.getSQLState());
				return false;
			}
		} catch (IOException e) {
			responseBuffer = SamUtils.createRespCode(Definition.JDBC_IO_ERROR,
					NoOfRows, e.getMessage(), "");
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			// toString stands in when the exception has no message, so the response still names
			// the exception class.
			if (e.getMessage() == null) {
				responseBuffer = SamUtils.createRespCode(Definition.JDBC_EXCEPTION,
						NoOfRows, e.toString(), "");
			} else {
				responseBuffer = SamUtils.createRespCode(Definition.JDBC_EXCEPTION,
						NoOfRows, e.getMessage(), "");
			}
			return false;
		} finally {
			// The plain and the callable statement are not kept under the identifier, so they are
			// closed on every path; closing one already closed does nothing.
			try {
				if (statement != null) statement.close();
				if (pstmt != null) pstmt.close();
			} catch (SQLException ex) {
			}
		}
	}

	/*
	 * Collects the values of the OUT and INOUT parameters, read according to
	 * the CPI data type of the matching output host variable.
	 */
	private ArrayList<Object> getList(ArrayList<Object>paramValue,OutputHv outHvList,CallableStatement pstmt)throws SQLException 
			
	{
		try {
			// i walks every parameter mode and gives the JDBC index i + 1, while j counts only OUT
			// and INOUT parameters to pick the matching output host variable. For modes IN, IN,
			// OUT, parameter 3 is read with the type of output host variable 0.
			int i,j=0,val;
			ArrayList<Object> outParamList = new ArrayList<Object>();
			for(i=0;i<paramValue.size();i++)
			{
			val=(Integer)paramValue.get(i);
			if(val==java.sql.ParameterMetaData.parameterModeInOut
					|| val==java.sql.ParameterMetaData.parameterModeOut)
			{
		// Character types are read as strings, dates and times through getDate, and numbers
		// through the matching getter; a type outside these cases adds nothing while j still
		// advances.
		switch ((outHvList.getCpiDataTypeAtIndex(j))) {

		// Read the output parameter value
		case Definition.CPI_CHAR_BP_NT:
		case Definition.CPI_CHAR_BP_NT_NULLS:
		case Definition.CPI_CHAR_NT:
		case Definition.CPI_CHAR_NT_NULLS:
		case Definition.CPI_VARCHAR:
		case Definition.CPI_VARCHAR_NULLS:
		case Definition.CPI_LONG_VARCHAR:
		case Definition.CPI_LONG_VARCHAR_NULLS:
		case Definition.CPI_ALPHA_BP_NT:
		case Definition.CPI_ALPHA_BP_NT_NULLS:
		case Definition.CPI_ALPHA_NT:
		case Definition.CPI_ALPHA_NT_NULLS:
		case Definition.CPI_VARALPHA:
		case Definition.CPI_VARALPHA_NULLS:
			outParamList.add(pstmt.getString(i + 1));
			break;
		case Definition.CPI_SHORT:
		case Definition.CPI_SHORT_NULLS:
			outParamList.add(pstmt.getShort(i + 1));
			break;
		case Definition.CPI_LONG:
		case Definition.CPI_LONG_NULLS:
			outParamList.add(pstmt.getInt(i + 1));
			break;
		case Definition.CPI_FLOAT:
		case Definition.CPI_FLOAT_NULLS:
			outParamList.add(pstmt.getFloat(i + 1));
			break;
		case Definition.CPI_DOUBLE:
		case Definition.CPI_DOUBLE_NULLS:
			outParamList.add(pstmt.getDouble(i + 1));
			break;
		case Definition.CPI_ISO_DATE:
		case Definition.CPI_ISO_DATE_NULLS:
		case Definition.CPI_USA_DATE:
		case Definition.CPI_USA_DATE_NULLS:
		case Definition.CPI_EUR_DATE:
		case Definition.CPI_EUR_DATE_NULLS:
		case Definition.CPI_ISO_TIME:
		case Definition.CPI_ISO_TIME_NULLS:
		case Definition.CPI_USA_TIME:
		case Definition.CPI_USA_TIME_NULLS:
		case Definition.CPI_ISO_DATETIME:
		case Definition.CPI_ISO_DATETIME_NULLS:
			outParamList.add(pstmt.getDate(i + 1));
			break;
		case Definition.CPI_BLOB:
		case Definition.CPI_BLOB_NULLS:
			outParamList.add(pstmt.getBlob(i + 1));
			break;
		case Definition.CPI_VASTINT:
		case Definition.CPI_VASTINT_NULLS:
			outParamList.add(pstmt.getLong(i + 1));
			break;
		}
 			j++;
			}
			}
			

			return(outParamList);
		} catch (SQLException ex) {
			// The failure is kept in fields rather than thrown, so execute can answer with the
			// driver's code and message.
			System.out.println("Get list exception");
			SQLCode=ex.getErrorCode();
			SQLMsg=ex.getMessage();
			return null;
		}

	}
	private byte[] createResponse(int packetsize, ArrayList<Object> outParamList, OutputHv outHvList) throws IOException {
        
		// 14 bytes are reserved ahead of the encoded output values, and the PacketHandler is given
		// the same array that becomes responseBuffer.
		int pktsize = 14 + packetsize;
		responseBuffer = new byte[pktsize];
		BufferHandler bufferHandler = new BufferHandler(responseBuffer);
		responsePacketHandler = new PacketHandler(responseBuffer, pktsize, Definition.CPI_EXEC_STMT);

		responsePacketHandler.writeOutParam(outHvList, outParamList);

		return bufferHandler.getBuffer();
	}
	public byte[] getResponseBuffer()
	{
		return responseBuffer;
	}
	public boolean getreturncode() {
		return returnCode;
	}
}
