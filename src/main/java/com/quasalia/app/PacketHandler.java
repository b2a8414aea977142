/*
 * Decodes one client request packet into fields that callers read afterwards through getters, and
 * encodes result rows and output parameters back into the same buffer. readPacket reads a 16-bit
 * function code and hands control to a reader for that function. Each reader pulls its data from
 * the shared bufferHandler cursor in the exact order the packet lays it out. callFunction is set
 * before any reader runs, because readInputHv and readOutputHvForProc check it to decide whether
 * values follow the type codes. On a bad function or a failed reader, readPacket stores an error
 * reply in responseBuffer and returns -1.
 */
package com.quasalia.app;

import com.quasalia.jdbc.CatalogManager;
import com.quasalia.jdbc.ProcedureManager;
import com.quasalia.jdbc.QueryManager;
import com.quasalia.structures.InputHv;
import com.quasalia.structures.OutputHv;
import com.quasalia.structures.PrimaryKeyHv;
import com.quasalia.structures.StoredProcedureHv;
import com.quasalia.util.ConnectionHolder;
import com.quasalia.util.Definition;
import com.quasalia.util.SamUtils;

import java.io.IOException;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * This Class helps to read input and write output packet
 *
 */
public class PacketHandler {
	/**
	 * Upper bound for the host-variable loops in readBeginStatement and readExecStmt; they stop
	 * once bufferHandler.getBufferSize() reaches it, even with no end marker.
	 */
	private int packetSize;
	/**
	 * Function code of the packet being decoded; readPacket overwrites whatever a constructor
	 * stored.
	 */
	private int callFunction;
	private BufferHandler bufferHandler; //Buffer to read input and write output packet
	private InputHv inputHv = null;
	private StringBuilder procedureName = null;
	private OutputHv outputHv = null;
	private PrimaryKeyHv primaryKeyHv = null;
	private StoredProcedureHv storedProcedureHv = null;
	private QueryManager query = null;
	private CatalogManager catalogManager = new CatalogManager();
	private int statementIdentifier = 0;
	/**
	 * Length prefix most recently read; after readConnect it holds the length of extraParms, and
	 * after readProcedureName it holds the name length returned by getProcedureLenght.
	 */
	private int paramLength = 0;
	/**
	 * Set by readQuery when the SQL starts with "{call"; nothing in this class sets it back to
	 * false, so it steers later output-variable reads on this instance.
	 */
	private boolean callstatement = false;
	private StringBuilder applicationName = null;
	private StringBuilder serverName = null;
	private StringBuilder userId = null;
	private StringBuilder passWord = null;
	private StringBuilder port = null;
	private StringBuilder host = null;
	private StringBuilder extraParms = null;
	/**
	 * Filled only when readPacket fails, with an error reply built by SamUtils.createRespCode.
	 */
	private byte[] responseBuffer = null;
	private int queryUpdateStatus = 0;
	/**
	 * Raw trace option from readTrace; getTrace treats any nonzero value as on.
	 */
	private short optSetTrace = 0;

	/**
	 * The explicit packetSize lets the caller pass a buffer larger than the valid packet data.
	 */
	public PacketHandler(byte[] buffer, int packetSize, int func) {
		this.packetSize = packetSize;
		bufferHandler = new BufferHandler(buffer);
		this.callFunction = func;
	}

	public PacketHandler(byte[] buffer, int func) {
		this.packetSize = buffer.length;
		bufferHandler = new BufferHandler(buffer);
		this.callFunction = func;
	}
	/**
	 * callFunction stays 0 here until readPacket reads it from the buffer.
	 */
	public PacketHandler(byte[] buffer) {
		this.packetSize = buffer.length;
		bufferHandler = new BufferHandler(buffer);
	}
	
	public StoredProcedureHv getStoredProcedureHv(){
		return this.storedProcedureHv;
	}
	
	
	/**
	 * Returns the decoded function code on success (CPI_END comes back as CPI_DISCONNECT) or -1.
	 * Readers that return void can still throw IOException out of this method.
	 */
	public int readPacket() throws IOException {
		int retVal = 0;
		callFunction = bufferHandler.getInt16();
		switch (callFunction) {
		case Definition.CPI_END:
			// handled as function 4
			callFunction = Definition.CPI_DISCONNECT;
			break;
		case Definition.CPI_CONNECT:
			retVal = readConnect();
			break;
		case Definition.CPI_DISCONNECT:
		case Definition.CPI_END_SELECT:
		case Definition.CPI_BEGIN_TRANS:
		case Definition.CPI_END_TRANS:
		case Definition.CPI_CANCEL_TRANS:
		case Definition.CPI_ACKNOWLEDGE:
			break;
		case Definition.CPI_BEGIN_STMT:
			retVal = readBeginStatement();
			break;
		case Definition.CPI_BEGIN_SELECT:
			retVal = readBeginSelect();
			break;
		case Definition.CPI_FETCH_ROW:
			readFetchRow();
			break; 
		case Definition.CPI_END_STMT:
			readEndStatement();
			break;
		case Definition.CPI_SELECT_ONE:
			readSelectOne();
			break;
		case Definition.CPI_EXECUTE:
			retVal = readExecute();
			break;

		case Definition.CPI_EXEC_STMT:
			retVal = readExecStmt();
			break;
		case Definition.CPI_INTERRUPT:
			readInterrupt();
			break;

		case Definition.CPI_COMPILE:  
			retVal = readCompile();  
 			break;
 			
		case Definition.CPI_GET_PARAMS:
				retVal = readProcedureName();
				break;

		case Definition.CPI_SET_TRACE:
			retVal = readTrace(); 
			break;

		// An unknown code is rejected before any payload is read, so the cursor stays just past
		// the code.
		default:
			responseBuffer = SamUtils.createRespCode(Definition.JDBCSAM_ERROR, 0, "Invalid call funtion: " + callFunction + ".", "");
			return -1;
		}
		// Reached only for readers that report -1; the void readers never set retVal.
		if (retVal == -1) {
			responseBuffer = SamUtils.createRespCode(Definition.JDBCSAM_ERROR, 0, "Error while reading data structure for function " + callFunction + ".", "");
			return -1;
		}
		return callFunction;
	}
	
	/**
	 * Reads the statement id and SQL, then a sequence of tagged blocks until a 0 tag or the end of
	 * the packet. Untagged identifiers are skipped after only their 16-bit tag is consumed. The
	 * loop ends with -1 as soon as a block reader returns -1.
	 */
	private int readExecStmt() {
		int packetIdentifier = 0;
		int retVal = 0;
		try {
			setStatementIdentifier(bufferHandler.getInt16());
			query = readQuery();
			if(query==null)
				return 0;
			do {
				if (bufferHandler.getBufferSize() >= this.packetSize)
					return 0;
				packetIdentifier = bufferHandler.getInt16();
				switch (packetIdentifier) {
				case 0:
					return 0;
				case Definition.PACKET_IN_HV:
					retVal = readInputHv();
					break;
				case Definition.PACKET_OUT_HV:
					// Call statements take output values as well as types (readOutputHvForProc),
					// because callFunction is CPI_EXEC_STMT here.
					if (callstatement == false)
						retVal = readOutputHv();
					else
						retVal = readOutputHvForProc();
					break;
				default:
					break;
				}
			} while (retVal >= 0);
		} catch (Exception ex) {
			return -1;
		}
		return -1;
	}
	
	/**
	 * The procedure text is parsed by ProcedureManager, which also fills the new QueryManager. Any
	 * exception becomes -1.
	 */
	private int readCompile() {
		try {
			setStatementIdentifier(bufferHandler.getInt16());
			query = readProcedure();
			return 0;
		} catch (Exception ex) {
			return -1;
		}

	}
	
	/**
	 * Layout is statement id, a 16-bit length, then that many characters of procedure name.
	 */
	private int readProcedureName() {
		try {
			setStatementIdentifier(bufferHandler.getInt16());
			this.paramLength =  bufferHandler.getInt16();
			this.procedureName =  new StringBuilder(bufferHandler.getString(this.paramLength));
			return 0;
		} catch (Exception ex) {
			return -1;
		}

	}

	/**
	 * Seven length-prefixed strings follow the statement id in fixed order: application, server,
	 * user, password, port, host, extra parameters. Reordering these reads would shift every later
	 * field. Each value is trimmed, so length 5 with "app  " yields "app".
	 */
	private int readConnect() {
		try {
			setStatementIdentifier(bufferHandler.getInt16());
			this.paramLength =  bufferHandler.getInt16();
			this.applicationName = new StringBuilder(bufferHandler.getString(this.paramLength).trim());

			this.paramLength =  bufferHandler.getInt16();
			this.serverName = new StringBuilder(bufferHandler.getString(this.paramLength).trim());

			this.paramLength =  bufferHandler.getInt16();
			this.userId = new StringBuilder(bufferHandler.getString(this.paramLength).trim());

			this.paramLength =  bufferHandler.getInt16();
			this.passWord = new StringBuilder(bufferHandler.getString(this.paramLength).trim());

			this.paramLength =  bufferHandler.getInt16();
			this.port = new StringBuilder(bufferHandler.getString(this.paramLength).trim());

			this.paramLength =  bufferHandler.getInt16();
			this.host = new StringBuilder(bufferHandler.getString(this.paramLength).trim());

			this.paramLength =  bufferHandler.getInt16();
			this.extraParms = new StringBuilder(bufferHandler.getString(this.paramLength).trim());

			return 0;
		} catch (Exception ex) {
			return -1;
		}
	}

	
	/**
	 * Reads one 16-bit option; a read failure gives -1.
	 */
	private int readTrace(){
		try{
			this.optSetTrace = bufferHandler.getInt16();	
		} catch  (Exception ex) {
			return -1;
		}
		return 0;
		
	}
	
	/**
	 * Same block loop as readExecStmt, but a 16-bit update status follows the SQL. Input blocks
	 * here carry only type codes, since callFunction is CPI_BEGIN_STMT. A null query, which comes
	 * from a failed CREATE rewrite, is reported as -1.
	 */
	private int readBeginStatement() throws IOException {
		int packetIdentifier = 0;
		int retVal = -1;
		try {

			setStatementIdentifier(bufferHandler.getInt16());
			query = readQuery();

			if(query==null)
				return -1;
			
			// Must be read right after the SQL text and before the first block tag, or every tag
			// after it would be misread.
			this.queryUpdateStatus = bufferHandler.getInt16();

			do {
				if (bufferHandler.getBufferSize() >= this.packetSize)
					return 0;
				packetIdentifier = bufferHandler.getInt16();

				switch (packetIdentifier) {
				case 0:
					return 0;
				case Definition.PACKET_IN_HV:
					retVal = readInputHv();
					break;
				case Definition.PACKET_OUT_HV:
					retVal = readOutputHv();
					break;
				default:
					break;
				}
			} while (retVal >= 0);

		} catch (Exception ex) {
			return -1;
		}
		return -1;
	}

	private void readEndStatement() throws IOException {
		setStatementIdentifier(bufferHandler.getInt16());
	}

	private void readInterrupt() throws IOException {
		setStatementIdentifier(bufferHandler.getInt16());
	}

	public QueryManager getQuery() {
		return query;
	}

	/**
	 * Expects at most one block, either input variables (with values, since callFunction is
	 * CPI_BEGIN_SELECT) or primary-key variables, followed by a 16-bit end marker. Any other tag
	 * returns 0 without reading a marker.
	 */
	private int readBeginSelect() throws IOException {
		try {
			int retVal = 0;
			setStatementIdentifier(bufferHandler.getInt16());

			int packetIdentifier = bufferHandler.getInt16();
			switch (packetIdentifier) {
			case Definition.PACKET_IN_HV:
				retVal = readInputHv();
				bufferHandler.getInt16();//read end-of-message marker
				break;
			case Definition.PACKET_PK_HV:
				retVal = readPrimaryKeyHv();
				bufferHandler.getInt16();//read end-of-message marker
				break;
			default:
				break;
			}

			return retVal;
		} catch (Exception ex) {
			return -1;
		}
	}

	/**
	 * Reads input variables in two passes, because all type codes come before any value: first the
	 * codes, each checked to lie in 0..CPI_DATE_NULLS, then one value per code. If the tag is not
	 * PACKET_IN_HV, only the tag is consumed and 0 is returned.
	 */
	private int readExecute() throws IOException {
		try {
			setStatementIdentifier(bufferHandler.getInt16());
			int inputHvTagPresent = bufferHandler.getInt16();
			if (Definition.PACKET_IN_HV == inputHvTagPresent) {
				int inHvCount = bufferHandler.getInt16();
				inputHv = new InputHv(inHvCount);
				for (int index = 0; index < inHvCount; index++) {
					short dataType = bufferHandler.getInt16();
					if (dataType < 0
							|| dataType > Definition.CPI_DATE_NULLS) {
						return -1;
					}
					inputHv.setCpiDataTypeAtIndex(index, dataType);
 				}
				for (int index = 0; index < inHvCount; index++) {
					inputHv.setCpiDataAtIndex(
							index,
							SamUtils.getInstance().readDataOfDataType(
									inputHv,
									inputHv.getCpiDataTypeAtIndex(index),
									bufferHandler));
				}

				//read end-of-message marker
				bufferHandler.getInt16();

				return 0;
			}
		} catch (Exception exception) {
			return -1;
		}
		return 0;
	}

	/**
	 * Reads output type codes only, with no values. It has no catch of its own, so a read
	 * exception reaches the caller's handler and becomes -1 there.
	 */
	private int readOutputHv() throws IOException {

 		int hvCount = bufferHandler.getInt16();
		outputHv = new OutputHv(hvCount);
		for (int index = 0; index < hvCount; index++) {
			short dataType = bufferHandler.getInt16();
			if (dataType < 0
					|| dataType > Definition.CPI_DATE_NULLS) {
				return -1;
			}
			outputHv.setCpiDataTypeAtIndex(index, dataType);
		}

		return 0;
	}

	/**
	 * Reads length-prefixed SQL and fills a new QueryManager. The prefix checks run on a
	 * lower-cased copy, but the text actually stored keeps its case. The catalog state is reset on
	 * every call, so a catalog match from an earlier query does not carry over.
	 */
	private QueryManager readQuery() throws IOException {
		int sqlStatementLen = bufferHandler.getInt16();
		QueryManager query = new QueryManager();
		StringBuilder sqlStatement = new StringBuilder(bufferHandler.getString(sqlStatementLen));
		String strtemp = sqlStatement.toString().toLowerCase();
		this.catalogManager.resetCatalog();
		if (strtemp.startsWith("{call")) {
			this.callstatement = true;
			// getServerName is compared with equalsIgnoreCase on it, so a null name throws here
			// and the caller turns that into -1.
			if (ConnectionHolder.getInstance().getServerName().equalsIgnoreCase("sqlserver")){
 					query.setCallProcedureStatement(sqlStatement.toString());
 			}
			else if(ConnectionHolder.getInstance().getServerName().equalsIgnoreCase("oracle")){
 			    query.setCallProcedureStatement(SamUtils.getInstance().parseQueryOracle(sqlStatement.toString().substring(1,(sqlStatementLen-1))));
			}
			else{
 				// Strips the outer braces using the declared length: "{call p(?)}" with length 11
 				// becomes substring(1, 10), which is "call p(?)".
 				query.setCallProcedureStatement(sqlStatement.toString().substring(1,(sqlStatementLen-1)));
			}
		}
		else{
			if(strtemp.startsWith("create")){
			        try{
					// A CREATE statement is rewritten by processCreateTable before the
					// server-specific handling below. An SQLException leads to a null return,
					// which callers check.
					sqlStatement = SamUtils.getInstance().processCreateTable(sqlStatement.toString());
					
				} 
			        catch(SQLException e){
					return null;
				}
			}
			else if(strtemp.startsWith("select")){
				// When the select is a catalog function, the query is returned with no SQL
				// statement set, and the caller is expected to use getCatalog instead.
				if(this.catalogManager.processForCatalogFunction(strtemp)){
					return query;
				}
			}
			if(ConnectionHolder.getInstance().getServerName().equalsIgnoreCase("oracle")){

				query.setSqlStatement(SamUtils.getInstance().parseQueryOracle(sqlStatement.toString()));
			}
			else{
 				query.setSqlStatement(sqlStatement.toString());
			}
		}            
  		return query;
	}

	/**
	 * Unlike readQuery, no server-specific rewriting happens here, and the catalog state is left
	 * untouched.
	 */
	private QueryManager readProcedure() throws IOException {
 		int sqlStatementLen = bufferHandler.getInt16();
		QueryManager query = new QueryManager();
		StringBuilder sqlStatement = new StringBuilder(bufferHandler.getString(sqlStatementLen));
		String strProcedure = ProcedureManager.getInstance().parseStoredProcedure(sqlStatement,query);
		query.setCreateProcedureStatement(strProcedure);
		return query;

	}
	/**
	 * Type codes are always read and checked to lie in 0..CPI_DATE_NULLS. An out-of-range code
	 * returns -1 with inputHv already replaced by the partly filled object.
	 */
	private int readInputHv() throws IOException {
		try {
			int inHvCount = bufferHandler.getInt16();
			inputHv = new InputHv(inHvCount);
			for (int index = 0; index < inHvCount; index++) {
				short dataType = bufferHandler.getInt16();
				if (dataType < 0
						|| dataType > Definition.CPI_DATE_NULLS) {
					return -1;
				}
				inputHv.setCpiDataTypeAtIndex(index, dataType);
			}
			// values are only sent with functions 6 and 12
			if (callFunction != Definition.CPI_BEGIN_SELECT
					&& callFunction != Definition.CPI_EXEC_STMT)
				return 0;
			for (int index = 0; index < inHvCount; index++) {
				inputHv.setCpiDataAtIndex(
						index,
						SamUtils.getInstance().readDataOfDataType(
								inputHv,
								inputHv.getCpiDataTypeAtIndex(index),
								bufferHandler));
			}

			return 0;
		} catch (Exception ex) {
			return -1;
		}
	}

	/**
	 * Output type codes are read and checked, and values follow only under CPI_EXEC_STMT; for
	 * other functions the cursor stops after the codes.
	 */
	private int readOutputHvForProc() throws IOException {
		try {
			int outHvCount = bufferHandler.getInt16();
			outputHv = new OutputHv(outHvCount);
			for (int index = 0; index < outHvCount; index++) {
				short dataType = bufferHandler.getInt16();
				if (dataType < 0
						|| dataType > Definition.CPI_DATE_NULLS) {
					return -1;
				}
				outputHv.setCpiDataTypeAtIndex(index, dataType);
			}
			if (callFunction == Definition.CPI_EXEC_STMT)
				for (int index = 0; index < outHvCount; index++) {
					outputHv.setCpiDataAtIndex(
							index,
							SamUtils.getInstance().readDataOfDataType(
									outputHv,
									outputHv.getCpiDataTypeAtIndex(index),
									bufferHandler));

				}
			return 0;
		} catch (Exception ex) {
			return -1;
		}

	}
	/**
	 * Each key column sends a type and an order code. Then one count of key-value sets applies to
	 * every column, and values arrive set by set, one per column. For 2 columns and 3 sets, six
	 * values are read: set 0 column 0, set 0 column 1, set 1 column 0, and so on.
	 */
	private int readPrimaryKeyHv() throws IOException {
		try {
			int pkHvCount = bufferHandler.getInt16();
			primaryKeyHv = new PrimaryKeyHv(pkHvCount);
			for (int index = 0; index < pkHvCount; index++) {
				primaryKeyHv.setCpiDataTypeAtIndex(index,
						bufferHandler.getInt16());
				 primaryKeyHv.setCpiPKOrderAtIndex(index, bufferHandler.getInt16());
			}
			int noOfKeyValues = bufferHandler.getInt16();
 			for (int index = 0; index < pkHvCount; index++) {
				primaryKeyHv.setNoOfKeyValuesAtIndex(index, noOfKeyValues);
			}
			for (int param = 0; param < noOfKeyValues; param++) {
				// read key values
				for (int index = 0; index < pkHvCount; index++) {
					primaryKeyHv.setCpiKeyValuesAtIndex(
							index,
							param,
							SamUtils.getInstance().readDataOfDataType(
									primaryKeyHv,
									primaryKeyHv.getCpiDataTypeAtIndex(index),
									bufferHandler));

				}
			}
			return 0;
		} catch (Exception ex) {
			return -1;
		}
	}

	public InputHv getInputHv() {
		return inputHv;
	}

	public OutputHv getOutputHv() {
		return outputHv;
	}

	public PrimaryKeyHv getPrimaryKeyHv() {
		return primaryKeyHv;
	}

	public CatalogManager getCatalog(){
		return this.catalogManager;
	}
	private void readFetchRow() throws IOException {
		setStatementIdentifier(bufferHandler.getInt16());
	}

	private void readSelectOne() throws IOException {
		setStatementIdentifier(bufferHandler.getInt16());

 	}

	/**
	 * Appends one row at the current position. Each column of a listed type gets a flag byte, 0
	 * followed by the value or 1 for null. Columns of unlisted types write nothing at all, not
	 * even the flag. The casts must match the objects supplied, or a ClassCastException is thrown.
	 */
	public void writeRowData(int[] cpiDataTypes, Object[] rowData) throws IOException {
		int columnCount = cpiDataTypes.length;
		for (int index = 0; index < columnCount; index++) {
			switch (cpiDataTypes[index]) {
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
				if (rowData[index] != null) {
					bufferHandler.putByte((byte) 0);
					bufferHandler.putStringNoNull((String) rowData[index]);
				}
				else 
					bufferHandler.putByte((byte) 1);
				
				break;
				
			case Definition.CPI_SHORT:
			case Definition.CPI_SHORT_NULLS:
			case Definition.CPI_INT:
			case Definition.CPI_INT_NULLS:
				if (rowData[index] != null) {
					bufferHandler.putByte((byte) 0);
					// The INT codes share the 16-bit path here, so their values must be Short
					// objects; 32-bit values go through CPI_LONG as Integer.
					bufferHandler.putInt16((Short)rowData[index]); 
				}
				else
					bufferHandler.putByte((byte) 1);
				
				break;
			
			case Definition.CPI_LONG:
			case Definition.CPI_LONG_NULLS:
				if (rowData[index] != null) {
					bufferHandler.putByte((byte) 0);
					bufferHandler.putInt32((Integer)rowData[index]);
				}
				else
					bufferHandler.putByte((byte) 1);
				
				break;
			case Definition.CPI_FLOAT:
			case Definition.CPI_FLOAT_NULLS:
				if (rowData[index] != null) {
					bufferHandler.putByte((byte) 0);
					bufferHandler.putFloat((Float)rowData[index]);
				} 
				else
					bufferHandler.putByte((byte) 1);
				
				break;
				
			case Definition.CPI_DOUBLE:
			case Definition.CPI_DOUBLE_NULLS:
				if (rowData[index] != null) {
					bufferHandler.putByte((byte) 0);
					bufferHandler.putDouble((Double) rowData[index]);
				} 
				else
					bufferHandler.putByte((byte) 1);
				
				break;
				
			case Definition.CPI_ISO_DATE:
			case Definition.CPI_ISO_DATE_NULLS:
			case Definition.CPI_USA_DATE:
			case Definition.CPI_USA_DATE_NULLS:
			case Definition.CPI_EUR_DATE:
			case Definition.CPI_EUR_DATE_NULLS:
			case Definition.CPI_DATE:
			case Definition.CPI_DATE_NULLS:
				if (rowData[index] != null) {
					bufferHandler.putByte((byte) 0);
					bufferHandler.putDate((Date) rowData[index]); 
				} 
				else 
					bufferHandler.putByte((byte) 1);
				break;
			case Definition.CPI_BLOB:
			case Definition.CPI_BLOB_NULLS:
				if (rowData[index] != null) {
					bufferHandler.putByte((byte) 0);
					bufferHandler.putByteArray((byte[]) rowData[index]);	
				} 
				else 
					bufferHandler.putByte((byte) 1);
				break;
				
			case Definition.CPI_VASTINT:
			case Definition.CPI_VASTINT_NULLS:
				if (rowData[index] != null) {
					bufferHandler.putByte((byte) 0);
					bufferHandler.putInt64((Long) rowData[index]);
				} 
				else 
					bufferHandler.putByte((byte) 1);				
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Rewrites the reply from HEADER_SIZE onward with a 16-bit zero, a 32-bit size placeholder,
	 * the PACKET_OUT_HV tag and the parameter count, followed by the values. rowCount counts
	 * output parameters, not rows, and output must hold at least that many type codes, since they
	 * are indexed together.
	 */
	public void writeOutParam(OutputHv output,  ArrayList <Object> data) throws IOException {
		int rowCount = data.size();
		//reset buffer position past the header
 		bufferHandler.setBufferPos(Definition.HEADER_SIZE);

		bufferHandler.putInt16((short) 0);
	
		//reserved for size.....
		bufferHandler.putInt32(0);
		bufferHandler.putInt16((short) Definition.PACKET_OUT_HV);
		bufferHandler.putInt16((short) rowCount);
		if (rowCount > 0) {
			int[] cpiDataTypes = output.getCpiDataTypes();
			for (int index = 0; index < rowCount; index++) {
				//call the function to insert to buffer
				writeOutParamData(bufferHandler,cpiDataTypes[index], data.get(index));		
			}
		}
		// Runs only after every value has been written, so nothing written later is covered.
		bufferHandler.putSizeMsg();
 	}
	
	/**
	 * The null flag is written before the type is examined, so an unlisted type still emits flag 0
	 * with no value after it. This differs from writeRowData, which writes nothing for unlisted
	 * types.
	 */
	private  void writeOutParamData(BufferHandler buffer,int cpiDataTypes,Object rowData) throws IOException{
		if (rowData== null) {
			buffer.putByte((byte) 1);
			return ;
		} else
			buffer.putByte((byte) 0);
		switch (cpiDataTypes) {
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
			buffer.putStringNoNull((String) rowData);
			break;
		case Definition.CPI_SHORT:
		case Definition.CPI_SHORT_NULLS:
		case Definition.CPI_INT:
		case Definition.CPI_INT_NULLS:
			
			buffer.putInt16((Short)rowData);
			break;

		case Definition.CPI_LONG:
		case Definition.CPI_LONG_NULLS:
 			buffer.putInt32((Integer)rowData);
			break;
		case Definition.CPI_FLOAT:
		case Definition.CPI_FLOAT_NULLS:
			
			buffer.putFloat((Float)rowData);
			break;
		case Definition.CPI_DOUBLE:
		case Definition.CPI_DOUBLE_NULLS:
			buffer.putDouble((Double) rowData);
			break;
		case Definition.CPI_ISO_DATE:
		case Definition.CPI_ISO_DATE_NULLS:
		case Definition.CPI_USA_DATE:
		case Definition.CPI_USA_DATE_NULLS:
		case Definition.CPI_EUR_DATE:
		case Definition.CPI_EUR_DATE_NULLS:
		case Definition.CPI_DATE:
		case Definition.CPI_DATE_NULLS:
 																	buffer.putDate((Date) rowData);

			break;

		case Definition.CPI_BLOB:
		case Definition.CPI_BLOB_NULLS:
			
			buffer.putByteArray((byte[]) rowData);
			break;

		case Definition.CPI_VASTINT:
		case Definition.CPI_VASTINT_NULLS:
 				buffer.putInt64((Long) rowData);
			break;
		default:
			break;
 		}
	
	}
	public void setPrimaryKeyHv(PrimaryKeyHv pkhv) {
		this.primaryKeyHv = pkhv;
	}

	public void setInputHv(InputHv inpHv) {
		this.inputHv = inpHv;
	}

	public void setOutputHv(OutputHv outHv) {
		this.outputHv = outHv;
	}
	
	public BufferHandler getBufferHandler() throws IOException {
		return this.bufferHandler;
	}

	public void setStatementIdentifier(int statementIdentifier) {
		this.statementIdentifier = statementIdentifier;
	}

	public int getStatementIdentifier() {
		return statementIdentifier;
	}

	public int getProcedureLenght() {
		return paramLength;
	}

	public StringBuilder getProcedureName() {
		return procedureName;
	}
	/**
	 * Boxes the primitive flag, so callers comparing with == get object identity rather than value
	 * equality.
	 */
	public Boolean isCallable() {
		return callstatement;
	}
	
	public StringBuilder getApplicationName(){
		return this.applicationName;
	}
	public StringBuilder getserverName(){
		return this.serverName;
	}
	public StringBuilder getuserId(){
		return this.userId;
	}
	public StringBuilder getpassWord(){
		return this.passWord;
	}
	public StringBuilder getportNumber(){
		return this.port;
	}
	public StringBuilder gethostName(){
		return this.host;
	}
	public StringBuilder getextraParms(){
		return this.extraParms;
	}
	public byte[] getResponseBuffer(){
		return this.responseBuffer;
	}
	
	public int getQueryUpdateStatus(){
		return this.queryUpdateStatus;
	}
	
	/**
	 * Any nonzero trace option counts as enabled, so 0 is off and 1 or -1 are both on.
	 */
	public boolean getTrace(){
		if (this.optSetTrace != 0){
			return true;
		}
		else
			return false;
	}
}
