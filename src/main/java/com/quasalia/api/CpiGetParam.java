package com.quasalia.api;

import com.quasalia.app.BufferHandler;
import com.quasalia.app.PacketHandler;
import com.quasalia.util.ConnectionHolder;
import com.quasalia.util.Definition;
import com.quasalia.util.SamUtils;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Looks up the parameter modes of a procedure and stores them in ConnectionHolder, where
 * CpiExecStmt reads them to bind the call.
 */
public class CpiGetParam {

	private PacketHandler packetHandler = null;
	private byte[] responseBuffer = null;
	private ResultSet rs;
	private ArrayList<Object> p_value = new ArrayList<Object>();

	public CpiGetParam(PacketHandler packetHandler) {
		this.packetHandler = packetHandler;
	}

	/**
	 * When FakeParms is true, fixed modes are stored without querying metadata and no response
	 * buffer is built.
	 */
	public boolean execute(boolean FakeParms) throws IOException {
		int val=0;
		String name;
		ArrayList<String> params = new ArrayList<String>();

		if (FakeParms==false) {
			try {
				Connection con = ConnectionHolder.getInstance().getConnection();
				// Without a connection the request fails with 8246, as CpiExecStmt answers.
				if (con == null) {
					responseBuffer = SamUtils.createRespCode(Definition.JDBCSAM_ERROR, 0, "No active Connection", "");
					return false;
				}
				DatabaseMetaData mt = con.getMetaData();
				String pname = packetHandler.getProcedureName().toString();

				// The procedure name is a JDBC search pattern, so % and _ in it are escaped to match
				// only themselves. A null schema does not narrow the search.
				String escape = mt.getSearchStringEscape();
				pname = pname.replace(escape, escape + escape).replace("_", escape + "_").replace("%", escape + "%");
				rs = mt.getProcedureColumns(con.getCatalog(), null, pname, null);
				while (rs.next()) {
					val = rs.getInt("COLUMN_TYPE");
					name=rs.getString("COLUMN_NAME");
					// Modes 1, 2 and 4 equal ParameterMetaData In, InOut and Out, which
					// CpiExecStmt compares against.
					if(val>0 && val<5 ) // only IN, INOUT, OUT and result columns
					{
					// Only the first column of each name is kept, in the order the driver returns
					// them.
					if(!params.contains(name))
					{
					params.add(name);
 						p_value.add(val);
					}
					}
				}
				rs.close();
				// p_value is a field, so a second execute on the same object appends to the modes
				// already collected.
				ConnectionHolder.getInstance().setParam(p_value);
				responseBuffer = createResponse();
				return true;
				
			} catch (SQLException ex) {
				responseBuffer = SamUtils.createRespCode((short) ex.getErrorCode(), 0, ex.getMessage(), ex.getSQLState());
				return false;
			} finally {
				// Also closed when reading its rows fails; closing it again does nothing.
				try {
					if (rs != null) rs.close();
				} catch (SQLException ex) {
				}
			}
		}
		else
		{
			// Default parameter modes: two IN and one OUT.
			p_value.add(Definition.Z_IN_HV);
			p_value.add(Definition.Z_IN_HV);
			p_value.add(Definition.Z_OUT_HV);
			ConnectionHolder.getInstance().setParam(p_value);
			return true;
		}
	}

/* Writes the number of parameters and the mode of each parameter. */
	private byte[] createResponse() throws IOException {
        
		// Layout: int32 total size, int16 status 0, int16 count, then one int16 per mode; three
		// modes give 8 + 6 = 14 bytes.
		int cntSize= 8 + p_value.size()*2;
		responseBuffer=new byte[cntSize];
		BufferHandler bufferHandler = new BufferHandler(responseBuffer);
		bufferHandler.putInt32(cntSize);
		bufferHandler.putInt16((short) 0);
		bufferHandler.putInt16((short) p_value.size());
		for(int i=0;i<p_value.size();i++){
			int j=(Integer)p_value.get(i);
			bufferHandler.putInt16((short) j);
			
		} 
	 
      return bufferHandler.getBuffer();
		
	}
	

	public byte[] getResponseBuffer() {
		return responseBuffer;
	}

	public boolean getTrace() throws IOException {
		return packetHandler.getTrace();
	}
}
