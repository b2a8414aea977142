/*
 * Converts host variable values between the client's CPI type codes and JDBC, and builds the
 * client's response packets. The setParameters overloads and setParameters1 walk an InputHv or
 * PrimaryKeyHv and bind each value to a statement, using convertCpiToJdbcDataType for NULLs and
 * parsing date and time text with fixed character positions. In the other direction,
 * readDataOfDataType decodes values from a BufferHandler, and getZimDataAtIndex and getBytes read
 * result columns. Three pieces of static state are shared by every caller: the running parameter
 * position indexN, used by the PrimaryKeyHv overload, and the response buffer and its handler,
 * rewritten by createRespCode. processCreateTable, parseDatatypeToken and convertDatatype rewrite
 * column types in a CREATE statement that the connected database does not list.
 */
package com.quasalia.util;

import com.quasalia.app.BufferHandler;
import com.quasalia.structures.InputHv;
import com.quasalia.structures.OutputHv;
import com.quasalia.structures.PrimaryKeyHv;
import com.quasalia.structures.SubStructure;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * This SamUtils class provides some common helper methods for binding, reading and converting host variable data.
 *
 */
public class SamUtils {
	/**
	 * Created eagerly when the class loads, and the only instance, because the constructor is
	 * private; callers reach it through getInstance.
	 */
	private static final SamUtils samUtils = new SamUtils();
	/**
	 * Fixed 1024-byte array wrapped by responseBufferHandler and reused by every createRespCode
	 * call.
	 */
	private static byte[] responseBuffer = new byte[1024];
	private static BufferHandler responseBufferHandler = new BufferHandler(responseBuffer);
	/**
	 * Running JDBC parameter position for the PrimaryKeyHv overload of setParameters; it is
	 * static, so its value carries from one call to the next.
	 */
	private static short indexN;

	private SamUtils() {
		// No instance creation for SamUtils
	}

	public static SamUtils getInstance() {
		return samUtils;
	}

	/**
	 * This method computes data size for ResultSet according to data type
	 *
	 * @param data  Object
	 * @param cpiDataType  integer
	 * @return dataSize int
	 * 
	 */
	public int computeDataSize(Object data, int cpiDataType) {
		int dataSize = 0;
		// Any type code not listed here falls through to default and gives a size of 0.
		switch (cpiDataType) {
		case Definition.CPI_CHAR_BP_NT:
		case Definition.CPI_CHAR_NT:
		case Definition.CPI_VARCHAR:
		case Definition.CPI_LONG_VARCHAR:
		case Definition.CPI_ALPHA_BP_NT:
		case Definition.CPI_ALPHA_NT:
		case Definition.CPI_VARALPHA:
			// string length plus a 2 byte length indicator
			if (data != null) {
				// The text "ABC" gives 3 + 2 = 5, and null gives just the 2 bytes of the
				// indicator.
				dataSize = ((String) data).length() + 2;
			} else {
				dataSize = 2;
			}
			break;

		case Definition.CPI_CHAR_BP_NT_NULLS:
		case Definition.CPI_CHAR_NT_NULLS:
		case Definition.CPI_VARCHAR_NULLS:
		case Definition.CPI_LONG_VARCHAR_NULLS:
		case Definition.CPI_ALPHA_BP_NT_NULLS:
		case Definition.CPI_ALPHA_NT_NULLS:
		case Definition.CPI_VARALPHA_NULLS:
			if (data != null) {
				dataSize = ((String) data).length() + 2;
			} else {
				dataSize = 2;
			}
			break;
		// CPI_INT is sized at 2 bytes, like CPI_SHORT, which matches the setShort binding used for
		// it in setParameters.
		case Definition.CPI_SHORT:
		case Definition.CPI_SHORT_NULLS:
		case Definition.CPI_INT:
		case Definition.CPI_INT_NULLS:
			dataSize = 2;
			break;
		case Definition.CPI_LONG:
		case Definition.CPI_LONG_NULLS:
			dataSize = 4;
			break;
		case Definition.CPI_FLOAT:
		case Definition.CPI_FLOAT_NULLS:
			dataSize = 4;
			break;
		case Definition.CPI_DOUBLE:
		case Definition.CPI_DOUBLE_NULLS:
		// Time values are sized at 8 bytes, as are doubles and vast integers; readDataOfDataType
		// also reads times as 8 characters.
		case Definition.CPI_ISO_TIME:
		case Definition.CPI_ISO_TIME_NULLS:
		case Definition.CPI_USA_TIME:
		case Definition.CPI_USA_TIME_NULLS:
		case Definition.CPI_VASTINT:
		case Definition.CPI_VASTINT_NULLS:
			dataSize = 8;
			break;	
		case Definition.CPI_ISO_DATE:
		case Definition.CPI_ISO_DATE_NULLS:
		case Definition.CPI_USA_DATE:
		case Definition.CPI_USA_DATE_NULLS:
		case Definition.CPI_EUR_DATE:
		case Definition.CPI_EUR_DATE_NULLS:
		case Definition.CPI_DATE:
		case Definition.CPI_DATE_NULLS:
			dataSize = 10;
			break;
		case Definition.CPI_ISO_DATETIME:
		case Definition.CPI_ISO_DATETIME_NULLS:
			dataSize = 19;
			break;
		// A 10-byte array gives 10 + 4 = 14.
		case Definition.CPI_BLOB:
		case Definition.CPI_BLOB_NULLS:
			// byte array length plus a 4 byte length indicator
			dataSize = ((byte[])data).length + 4;
			break;
		default:
		}
		return dataSize;
	}

	/**
	 * This method binds all input host variables to the prepared statement
	 * according to their CPI data types.
	 *
	 * @param inputHv InputHv instance.
	 * @param prStmt PreparedStatement instance.
	 *
	 * @throws Exception
	 */
	public void setParameters(InputHv inputHv, PreparedStatement prStmt) throws Exception {
		// JDBC parameter positions start at 1, so host variable 0 is bound to position 1, host
		// variable 1 to position 2, and so on.
		for (int index = 0; index < inputHv.getHostVariableCount(); index++) {
			// A null value is bound as SQL NULL, with its JDBC type taken from the host variable's
			// CPI type code.
			if (inputHv.getCpiDataAtIndex(index) == null) {
				prStmt
						.setNull(index + 1, convertCpiToJdbcDataType(inputHv
								.getCpiDataTypeAtIndex(index)));
			} else {
				switch (inputHv.getCpiDataTypeAtIndex(index)) {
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
					prStmt.setString(index + 1, ((String) inputHv.getCpiDataAtIndex(index)));					
					break;

				case Definition.CPI_SHORT:
				case Definition.CPI_SHORT_NULLS:
				case Definition.CPI_INT:
				case Definition.CPI_INT_NULLS:
					// CPI_INT values must be held as Short objects, because the cast and setShort
					// are shared with CPI_SHORT.
					prStmt.setShort(index + 1, (Short) inputHv.getCpiDataAtIndex(index));
					break;
				case Definition.CPI_LONG:
				case Definition.CPI_LONG_NULLS:
					// CPI_LONG is bound as a 32-bit int, and CPI_VASTINT further down as a 64-bit
					// long.
					prStmt.setInt(index + 1, (Integer) inputHv.getCpiDataAtIndex(index));
					break;
				case Definition.CPI_FLOAT:
				case Definition.CPI_FLOAT_NULLS:
					prStmt.setFloat(index + 1, (Float) inputHv.getCpiDataAtIndex(index));
					break;

				case Definition.CPI_DOUBLE:
				case Definition.CPI_DOUBLE_NULLS:
					prStmt.setDouble(index + 1, (Double) inputHv.getCpiDataAtIndex(index));
					break;
				case Definition.CPI_ISO_DATE:
				case Definition.CPI_ISO_DATE_NULLS:
				case Definition.CPI_USA_DATE:
				case Definition.CPI_USA_DATE_NULLS:
				case Definition.CPI_EUR_DATE:
				case Definition.CPI_EUR_DATE_NULLS: {
					// Date text is read as yyyy-MM-dd: characters 0 to 3 are the year, 5 and 6 the
					// month, and 8 and 9 the day, with the separators at 4 and 7 skipped.
					String stringFormat = inputHv.getCpiDataAtIndex(index).toString();
					Integer year = Integer.valueOf(stringFormat.substring(0, 4));
					Integer month = Integer.valueOf(stringFormat.substring(5, 7));
					Integer day = Integer.valueOf(stringFormat.substring(8, 10));

					// Only year, month and day are set, so the time-of-day fields keep the clock
					// time at which getInstance was called.
					Calendar calender = Calendar.getInstance();
					calender.set(Calendar.YEAR, year);
					// Calendar months start at 0, so the month text "03" becomes 2.
					calender.set(Calendar.MONTH, month - 1);
					calender.set(Calendar.DAY_OF_MONTH, day);

					Date dt = calender.getTime();
					prStmt.setDate(index + 1, new java.sql.Date(dt.getTime()));
					break;
				}
				case Definition.CPI_ISO_TIME:
				case Definition.CPI_ISO_TIME_NULLS:
				case Definition.CPI_USA_TIME:
				case Definition.CPI_USA_TIME_NULLS: {
					// time in the form HH:mm:ss; characters 2 and 5 are skipped as separators
					String stringFormat = inputHv.getCpiDataAtIndex(index).toString();
					Integer hour = Integer.valueOf(stringFormat.substring(0, 2));
					Integer minute = Integer.valueOf(stringFormat.substring(3, 5));
					Integer second = Integer.valueOf(stringFormat.substring(6, 8));

					// Only the time-of-day fields are set, so the date part stays at the current
					// day from getInstance.
					Calendar calender = Calendar.getInstance();
					calender.set(Calendar.HOUR_OF_DAY, hour);
					calender.set(Calendar.MINUTE, minute);
					calender.set(Calendar.SECOND, second);
					calender.set(Calendar.MILLISECOND, 0);

					Date date = calender.getTime();
					prStmt.setTime(index + 1, new Time(date.getTime()));
					break;
				}
				case Definition.CPI_ISO_DATETIME:
				case Definition.CPI_ISO_DATETIME_NULLS: {
					// timestamp in the form yyyyMMddHHmmss
					String stringFormat = inputHv.getCpiDataAtIndex(index).toString();
					// The 14 digits are split as year 0-3, month 4-5, day 6-7, hour 8-9, minute
					// 10-11 and second 12-13.
					Integer year = Integer.valueOf(stringFormat.substring(0, 4));
					Integer month = Integer.valueOf(stringFormat.substring(4, 6));
					Integer day = Integer.valueOf(stringFormat.substring(6, 8));
					Integer hour = Integer.valueOf(stringFormat.substring(8, 10));
					Integer minute = Integer.valueOf(stringFormat.substring(10, 12));
					Integer second = Integer.valueOf(stringFormat.substring(12, 14));

					// MILLISECOND is not set here, so the timestamp keeps the milliseconds of the
					// moment getInstance was called.
					Calendar calender = Calendar.getInstance();
					calender.set(Calendar.YEAR, year);
					calender.set(Calendar.MONTH, month - 1);
					calender.set(Calendar.DAY_OF_MONTH, day);
					calender.set(Calendar.HOUR_OF_DAY, hour);
					calender.set(Calendar.MINUTE, minute);
					calender.set(Calendar.SECOND, second);

					Date date = calender.getTime();
					prStmt.setTimestamp(index + 1, new Timestamp(date.getTime()));
					break;
				}

				case Definition.CPI_BLOB:
				case Definition.CPI_BLOB_NULLS:
					// The stream is given the array's exact length so the driver reads all of it.
					prStmt.setBinaryStream(index + 1, new ByteArrayInputStream((byte[]) inputHv
							.getCpiDataAtIndex(index)), ((byte[]) inputHv.getCpiDataAtIndex(index)).length);
					break;
				case Definition.CPI_VASTINT:
				case Definition.CPI_VASTINT_NULLS:
					prStmt.setLong(index + 1, (Long) inputHv.getCpiDataAtIndex(index));
					break;

				default:
				}
			}
		}
	}

	/**
	 * This method will set based on keyValue in primary key for prepared statement based on available data type.
	 *
	 * @param primaryKeyHv PrimaryKeyHv instance.
	 * @param prStmt PreparedStatement instance.
	 * @param WherePK true to restart the parameter numbering.
	 */
	public void setParameters(PrimaryKeyHv primaryKeyHv, PreparedStatement prStmt, boolean WherePK) throws Exception {

		// The row count comes from host variable 0 alone, so every key host variable is expected
		// to hold at least that many values.
		int maxParm = primaryKeyHv.getNoOfKeyValuesAtIndex(0);

		// true restarts numbering, so this call's first value goes to position 1.
		if (WherePK) {
			indexN = 0;

		} else {
			// Without the restart, numbering continues from the previous call and one row fewer is
			// bound. For example, with 3 rows it binds only rows 0 and 1.
			maxParm--;
		}
		// Rows are bound row by row. With 2 key host variables and 3 rows under WherePK, row 0
		// takes positions 1 and 2, row 1 positions 3 and 4, and row 2 positions 5 and 6.
		for (int param = 0; param < maxParm; param++) {
			for (int index = 0; index < primaryKeyHv.getHostVariableCount(); index++) {
				// Incremented before binding, so after a reset the first position used is 1.
				indexN++;
				if (primaryKeyHv.getCpiKeyValueAtIndex(index, param) == null) {
					prStmt.setNull(indexN, convertCpiToJdbcDataType(primaryKeyHv
							.getCpiDataTypeAtIndex(index)));
				} else {
					switch (primaryKeyHv.getCpiDataTypeAtIndex(index)) {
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
						prStmt.setString(indexN, ((String) primaryKeyHv.getCpiKeyValueAtIndex(index, param)));
						break;

					case Definition.CPI_SHORT:
					case Definition.CPI_SHORT_NULLS:
					case Definition.CPI_INT:
					case Definition.CPI_INT_NULLS:
						prStmt.setShort(indexN, (Short) primaryKeyHv.getCpiKeyValueAtIndex(index, param));
						break;

					case Definition.CPI_LONG:
					case Definition.CPI_LONG_NULLS:
						prStmt.setInt(indexN, (Integer) primaryKeyHv.getCpiKeyValueAtIndex(index, param));
						break;
					case Definition.CPI_FLOAT:
					case Definition.CPI_FLOAT_NULLS:
						prStmt.setFloat(indexN, (Float) primaryKeyHv.getCpiKeyValueAtIndex(index, param));
						break;
					case Definition.CPI_DOUBLE:
					case Definition.CPI_DOUBLE_NULLS:
						prStmt.setDouble(indexN, (Double) primaryKeyHv.getCpiKeyValueAtIndex(index, param));
						break;
					case Definition.CPI_ISO_DATE:
					case Definition.CPI_ISO_DATE_NULLS:
					case Definition.CPI_USA_DATE:
					case Definition.CPI_USA_DATE_NULLS:
					case Definition.CPI_EUR_DATE:
					case Definition.CPI_EUR_DATE_NULLS: {
						// Integer.parseInt is autoboxed here, which gives the same numbers as
						// Integer.valueOf in the InputHv overload; the date, time and timestamp
						// text is read at the same character positions.
						String stringFormat = primaryKeyHv.getCpiKeyValueAtIndex(index, param).toString();
						Integer year = Integer.parseInt(stringFormat.substring(0, 4));
						Integer month = Integer.parseInt(stringFormat.substring(5, 7));
						Integer day = Integer.parseInt(stringFormat.substring(8, 10));
						Calendar calender = Calendar.getInstance();
						calender.set(Calendar.YEAR, year);
						calender.set(Calendar.MONTH, month - 1);
						calender.set(Calendar.DAY_OF_MONTH, day);
						Date dt = calender.getTime();
						prStmt.setDate(indexN, new java.sql.Date(dt.getTime()));
						break;
					}
					case Definition.CPI_ISO_TIME:
					case Definition.CPI_ISO_TIME_NULLS:
					case Definition.CPI_USA_TIME:
					case Definition.CPI_USA_TIME_NULLS: {
						// time in the form HH:mm:ss
						String stringFormat = primaryKeyHv.getCpiKeyValueAtIndex(index, param).toString();
						Integer hour = Integer.parseInt(stringFormat.substring(0, 2));
						Integer minute = Integer.parseInt(stringFormat.substring(3, 5));
						Integer second = Integer.parseInt(stringFormat.substring(6, 8));
						Calendar calender = Calendar.getInstance();
						calender.set(Calendar.HOUR_OF_DAY, hour);
						calender.set(Calendar.MINUTE, minute);
						calender.set(Calendar.SECOND, second);
						calender.set(Calendar.MILLISECOND, 0);
						Date date = calender.getTime();
						prStmt.setTime(indexN, new Time(date.getTime()));
						break;
					}
					case Definition.CPI_ISO_DATETIME:
					case Definition.CPI_ISO_DATETIME_NULLS: {
						// timestamp in the form yyyyMMddHHmmss
						String stringFormat = primaryKeyHv.getCpiKeyValueAtIndex(index, param).toString();
						Integer year = Integer.parseInt(stringFormat.substring(0, 4));
						Integer month = Integer.parseInt(stringFormat.substring(4, 6));
						Integer day = Integer.parseInt(stringFormat.substring(6, 8));
						Integer hour = Integer.parseInt(stringFormat.substring(8, 10));
						Integer minute = Integer.parseInt(stringFormat.substring(10, 12));
						Integer second = Integer.parseInt(stringFormat.substring(12, 14));
						Calendar calender = Calendar.getInstance();
						calender.set(Calendar.YEAR, year);
						calender.set(Calendar.MONTH, month - 1);
						calender.set(Calendar.DAY_OF_MONTH, day);
						calender.set(Calendar.HOUR_OF_DAY, hour);
						calender.set(Calendar.MINUTE, minute);
						calender.set(Calendar.SECOND, second);
						Date date = calender.getTime();
						prStmt.setTimestamp(indexN, new Timestamp(date.getTime()));
						break;
					}
					case Definition.CPI_BLOB:
					case Definition.CPI_BLOB_NULLS:
						prStmt.setBinaryStream(indexN, new ByteArrayInputStream((byte[]) primaryKeyHv.getCpiKeyValueAtIndex(index, param)),
								((byte[]) primaryKeyHv.getCpiKeyValueAtIndex(index, param)).length);
						break;
					case Definition.CPI_VASTINT:
					case Definition.CPI_VASTINT_NULLS:
						prStmt.setLong(indexN, (Long) primaryKeyHv.getCpiKeyValueAtIndex(index, param));
						break;
					default:
					}
				}
			}
		}
	}

	/**
	 * This method binds all input host variables to the callable statement
	 * according to their CPI data types.
	 *
	 * @param inputHv InputHv instance.
	 * @param callableStatement CallableStatement instance.
	 *
	 * @throws Exception
	 */
	public void setParameters1(InputHv inputHv, CallableStatement callableStatement) throws Exception {

		// Same as the PreparedStatement overload, except that date, time and timestamp values go
		// through toDateTime and setObject.
		for (int index = 0; index < inputHv.getHostVariableCount(); index++) {
			if (inputHv.getCpiDataAtIndex(index) == null) {
				callableStatement
						.setNull(index + 1, convertCpiToJdbcDataType(inputHv.getCpiDataTypeAtIndex(index)));
			} else {
				switch (inputHv.getCpiDataTypeAtIndex(index)) {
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
					callableStatement.setString(index + 1, ((String) inputHv.getCpiDataAtIndex(index)));

					break;
				case Definition.CPI_SHORT:
				case Definition.CPI_SHORT_NULLS:
				case Definition.CPI_INT:
				case Definition.CPI_INT_NULLS:
					// As in the PreparedStatement overload, CPI_INT values must be Short objects.
					callableStatement.setShort(index + 1, ((Short) inputHv.getCpiDataAtIndex(index)).shortValue());
					break;
				case Definition.CPI_LONG:
				case Definition.CPI_LONG_NULLS:
					callableStatement.setInt(index + 1, ((Integer) inputHv.getCpiDataAtIndex(index)).intValue());
					break;
				case Definition.CPI_FLOAT:
				case Definition.CPI_FLOAT_NULLS:
					callableStatement
							.setFloat(index + 1, ((Float) inputHv.getCpiDataAtIndex(index)).floatValue());
					break;
				case Definition.CPI_DOUBLE:
				case Definition.CPI_DOUBLE_NULLS:
					callableStatement.setDouble(index + 1, ((Double) inputHv.getCpiDataAtIndex(index)).doubleValue());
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
					// toDateTime picks the Date, Time or Timestamp class from the type code, so
					// setObject receives a value of the matching JDBC type.
					callableStatement.setObject(index + 1, toDateTime(inputHv.getCpiDataTypeAtIndex(index), inputHv.getCpiDataAtIndex(index).toString()));
					break;
				case Definition.CPI_BLOB:
				case Definition.CPI_BLOB_NULLS:
					callableStatement.setBinaryStream(index + 1, new ByteArrayInputStream(
							(byte[]) inputHv.getCpiDataAtIndex(index)), ((byte[]) inputHv.getCpiDataAtIndex(index)).length);
					break;
				case Definition.CPI_VASTINT:
				case Definition.CPI_VASTINT_NULLS:
					callableStatement.setLong(index + 1, ((Long) inputHv.getCpiDataAtIndex(index)).longValue());					
					break;
				default:
				}
			}
		}
	}

	/**
	 * This method binds the IN parameters and registers the OUT parameters of a callable statement
	 * according to the parameter modes in storedProcedureHv.
	 *
	 * @param inputHv InputHv instance.
	 * @param outputHv OutputHv instance.
	 * @param storedProcedureHv ArrayList of parameter modes
	 * @param callableStatement CallableStatement
	 *
	 * @return number of registered output parameters
	 */
	public int setParameters(InputHv inputHv, OutputHv outputHv, ArrayList<Object> storedProcedureHv, CallableStatement callableStatement)
			throws SQLException {

		// The parameter mode value that marks an IN parameter. Every other value in
		// storedProcedureHv is treated as an OUT parameter.
		final int sqlIN = 1;
		int inputIndx = 0;
		int jdbcIdx = 0;
		// inputIndx counts IN values taken from inputHv and jdbcIdx counts OUT types taken from
		// outputHv, separately. For modes [1, 2, 1], input 0 is bound at position 1, output 0 is
		// registered at position 2, input 1 is bound at position 3, and the method returns 1.
		for (int iterator = 0; iterator < storedProcedureHv.size(); iterator++) {
			int paramMode = ((Integer) storedProcedureHv.get(iterator)).intValue();
			if (paramMode == sqlIN) {

				if (inputHv.getCpiDataAtIndex(inputIndx) == null) {
					// Both IN values and OUT parameters take their procedure's position, iterator
					// + 1, whatever order they come in. For example, modes [4, 1] register
					// position 1 and bind position 2.
					callableStatement.setNull(iterator + 1, convertCpiToJdbcDataType(inputHv
							.getCpiDataTypeAtIndex(inputIndx)));
				} else {
					switch (inputHv.getCpiDataTypeAtIndex(inputIndx)) {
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
						callableStatement
								.setString(iterator + 1, ((String) inputHv.getCpiDataAtIndex(inputIndx)));
						break;
					case Definition.CPI_SHORT:
					case Definition.CPI_SHORT_NULLS:
					case Definition.CPI_INT:
					case Definition.CPI_INT_NULLS:
						callableStatement.setShort(iterator + 1, ((Short) inputHv.getCpiDataAtIndex(inputIndx))
								.shortValue());
						break;
					case Definition.CPI_LONG:
					case Definition.CPI_LONG_NULLS:
						callableStatement.setInt(iterator + 1, ((Integer) inputHv.getCpiDataAtIndex(inputIndx))
								.intValue());
						break;
					case Definition.CPI_FLOAT:
					case Definition.CPI_FLOAT_NULLS:
						callableStatement.setFloat(iterator + 1, ((Float) inputHv.getCpiDataAtIndex(inputIndx))
								.floatValue());
						break;
					case Definition.CPI_DOUBLE:
					case Definition.CPI_DOUBLE_NULLS:
						callableStatement.setDouble(iterator + 1, ((Double) inputHv.getCpiDataAtIndex(inputIndx))
								.doubleValue());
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
						callableStatement.setObject(iterator + 1, toDateTime(inputHv.getCpiDataTypeAtIndex(inputIndx), inputHv
								.getCpiDataAtIndex(inputIndx).toString()));
						break;
					case Definition.CPI_BLOB:
					case Definition.CPI_BLOB_NULLS:
						callableStatement.setBinaryStream(iterator + 1, new ByteArrayInputStream(
								(byte[]) inputHv.getCpiDataAtIndex(inputIndx)), ((byte[]) inputHv.getCpiDataAtIndex(inputIndx)).length);
						break;
					case Definition.CPI_VASTINT:
					case Definition.CPI_VASTINT_NULLS:
						callableStatement.setLong(iterator + 1, ((Long) inputHv.getCpiDataAtIndex(inputIndx)).longValue());					
						break;
					default:
					}
				}
				// Moves on only after an IN parameter, so inputHv holds just the IN values, in
				// procedure order.
				inputIndx++;
			} else {
				// The OUT parameter's type is the CPI type of the next outputHv entry, converted
				// to JDBC, so outputHv lists only the OUT parameters, in order.
				callableStatement.registerOutParameter(iterator + 1, convertCpiToJdbcDataType(outputHv
						.getCpiDataTypeAtIndex(jdbcIdx)));
				jdbcIdx++;
			}
		}
		// The number of OUT parameters registered, which is also the count of outputHv entries
		// used.
		return jdbcIdx;
	}

	/**
	 * This method gives the JDBC date, time or timestamp that the text of a date (codes 16 to 21),
	 * time (22 to 25) or timestamp (26, 27) value stands for, read as setParameters reads it.
	 *
	 * @param cpiDataType int
	 * @param stringFormat String
	 * @return java.sql.Date, Time or Timestamp
	 */
	private Date toDateTime(int cpiDataType, String stringFormat) {
		// The Calendar starts at the current instant. Each branch overwrites only the fields it
		// parses.
		Calendar calender = Calendar.getInstance();
		// The two comparisons rely on the date codes being numbered below the time codes, and the
		// time codes below the timestamp codes. Any other type code would fall through to the
		// timestamp parse.
		if (cpiDataType <= Definition.CPI_EUR_DATE_NULLS) {
			// yyyy-MM-dd
			calender.set(Integer.parseInt(stringFormat.substring(0, 4)), Integer.parseInt(stringFormat.substring(5, 7)) - 1,
					Integer.parseInt(stringFormat.substring(8, 10)));
			// The three-field set leaves the time of day at the current clock time.
			return new java.sql.Date(calender.getTimeInMillis());
		}
		// Time text has the same layout as in setParameters, with the separators at characters 2
		// and 5 skipped; clearing MILLISECOND makes the milliseconds 0.
		if (cpiDataType <= Definition.CPI_USA_TIME_NULLS) {
			// HH:mm:ss
			calender.set(Calendar.HOUR_OF_DAY, Integer.parseInt(stringFormat.substring(0, 2)));
			calender.set(Calendar.MINUTE, Integer.parseInt(stringFormat.substring(3, 5)));
			calender.set(Calendar.SECOND, Integer.parseInt(stringFormat.substring(6, 8)));
			calender.set(Calendar.MILLISECOND, 0);
			return new Time(calender.getTimeInMillis());
		}
		// yyyyMMddHHmmss
		calender.set(Integer.parseInt(stringFormat.substring(0, 4)), Integer.parseInt(stringFormat.substring(4, 6)) - 1,
				Integer.parseInt(stringFormat.substring(6, 8)), Integer.parseInt(stringFormat.substring(8, 10)),
				Integer.parseInt(stringFormat.substring(10, 12)), Integer.parseInt(stringFormat.substring(12, 14)));
		// The six-field set does not touch MILLISECOND, so the milliseconds of the current instant
		// remain.
		return new Timestamp(calender.getTimeInMillis());
	}

	/**
	 * This method converts cpi datatype to corresponding JDBC data type.
	 *
	 * @param cpiDataType
	 *            int
	 *
	 * @return jdbcDataType
	 */
	public int convertCpiToJdbcDataType(int cpiDataType) {
		// 0 is returned for any type code without a case, and setNull then receives that value as
		// the SQL type.
		int jdbcDataType = 0;
		switch (cpiDataType) {
		case Definition.CPI_CHAR_BP_NT:
		case Definition.CPI_CHAR_BP_NT_NULLS:
		case Definition.CPI_CHAR_NT:
		case Definition.CPI_CHAR_NT_NULLS:
		case Definition.CPI_ALPHA_BP_NT:
		case Definition.CPI_ALPHA_BP_NT_NULLS:
		case Definition.CPI_ALPHA_NT:
		case Definition.CPI_ALPHA_NT_NULLS:
			jdbcDataType = Types.CHAR;
			break;
		case Definition.CPI_VARCHAR:
		case Definition.CPI_VARCHAR_NULLS:
		case Definition.CPI_LONG_VARCHAR:
		case Definition.CPI_LONG_VARCHAR_NULLS:
		case Definition.CPI_VARALPHA:
		case Definition.CPI_VARALPHA_NULLS:
			jdbcDataType = Types.VARCHAR;
			break;
		case Definition.CPI_SHORT:
		case Definition.CPI_SHORT_NULLS:
		case Definition.CPI_INT:
		case Definition.CPI_INT_NULLS:
			jdbcDataType = Types.SMALLINT;
			break;
		case Definition.CPI_LONG:
		case Definition.CPI_LONG_NULLS:
			jdbcDataType = Types.INTEGER;
			break;
		case Definition.CPI_FLOAT:
		case Definition.CPI_FLOAT_NULLS:
			jdbcDataType = Types.REAL;
			break;
		case Definition.CPI_DOUBLE:
		case Definition.CPI_DOUBLE_NULLS:
			jdbcDataType = Types.DOUBLE;
			break;
		case Definition.CPI_ISO_DATE:
		case Definition.CPI_ISO_DATE_NULLS:
		case Definition.CPI_USA_DATE:
		case Definition.CPI_USA_DATE_NULLS:
		case Definition.CPI_EUR_DATE:
		case Definition.CPI_EUR_DATE_NULLS:
			jdbcDataType = Types.DATE;
			break;
		case Definition.CPI_ISO_TIME:
		case Definition.CPI_ISO_TIME_NULLS:
		case Definition.CPI_USA_TIME:
		case Definition.CPI_USA_TIME_NULLS:
			jdbcDataType = Types.TIME;
			break;
		case Definition.CPI_ISO_DATETIME:
		case Definition.CPI_ISO_DATETIME_NULLS:
			jdbcDataType = Types.TIMESTAMP;
			break;
		case Definition.CPI_BLOB:
		case Definition.CPI_BLOB_NULLS:
			// BLOB types map to VARBINARY only when the connection's server name is "sqlserver" in
			// any letter case, and to BLOB for every other server.
			if (ConnectionHolder.getInstance().getServerName().equalsIgnoreCase("sqlserver")) {
				jdbcDataType = Types.VARBINARY;
			} else {
				jdbcDataType = Types.BLOB;
			}
			break;
		case Definition.CPI_VASTINT:
		case Definition.CPI_VASTINT_NULLS:
		jdbcDataType = Types.BIGINT;
		break;
		default:
		}
		return jdbcDataType;
	}

	/**
	 * This method reads the data according to data type of Host variable (cpi data type)
	 *
	 * @param subStructure  SubStructure instance
	 * @param cpiDataType  int
	 * @param bufferHandler  BufferHandler instance
	 * @return Object
	 * 
	 */
	public Object readDataOfDataType(SubStructure subStructure, int cpiDataType, BufferHandler bufferHandler) throws Exception {
		// Input and output host variables are preceded by a null indicator byte
		if ((subStructure instanceof InputHv) || (subStructure instanceof OutputHv)) {
			// A leading byte of 1 means NULL, and nothing more is read for this value. Any other
			// byte value is taken as not null, and the data follows.
			if (bufferHandler.getByte() == 1) {
				return null;
			}
		}
		switch (cpiDataType) {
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
			// Text is a 16-bit length followed by that many characters, so "ABC" takes 2 + 3
			// bytes, the same size computeDataSize gives.
			return  bufferHandler.getString(bufferHandler.getInt16());	
		case Definition.CPI_SHORT:
		case Definition.CPI_SHORT_NULLS:
			// CPI_SHORT has no companion CPI_INT case here, unlike the binding methods.
			return bufferHandler.getInt16();		
		case Definition.CPI_LONG:
		case Definition.CPI_LONG_NULLS:
			return bufferHandler.getInt32();		
		case Definition.CPI_FLOAT:	
		case Definition.CPI_FLOAT_NULLS:
			return bufferHandler.getFloat();			
		case Definition.CPI_DOUBLE:
		case Definition.CPI_DOUBLE_NULLS:
			return bufferHandler.getDouble();			
		case Definition.CPI_ISO_DATE:
		case Definition.CPI_ISO_DATE_NULLS:
		case Definition.CPI_USA_DATE:
		case Definition.CPI_USA_DATE_NULLS:
		case Definition.CPI_EUR_DATE:
		case Definition.CPI_EUR_DATE_NULLS:
			// Dates, times and timestamps are fixed-width text of 10, 8 and 19 characters, with no
			// length prefix.
			return bufferHandler.getString(10);			
		case Definition.CPI_ISO_TIME:
		case Definition.CPI_ISO_TIME_NULLS:
		case Definition.CPI_USA_TIME:
		case Definition.CPI_USA_TIME_NULLS:
			return bufferHandler.getString(8);			
		case Definition.CPI_ISO_DATETIME:
		case Definition.CPI_ISO_DATETIME_NULLS:		
			return bufferHandler.getString(19);		
		case Definition.CPI_BLOB:
		case Definition.CPI_BLOB_NULLS: {
			// A length read as negative or larger than the whole buffer is rejected with an
			// IOException before any bytes are copied.
			int length = bufferHandler.getInt32();
			if (length < 0 || length > bufferHandler.getBuffer().length) {
				throw new IOException("Invalid byte array length: " + length);
			}
			return bufferHandler.getByteArray(length);
		}
		case Definition.CPI_VASTINT:
		case Definition.CPI_VASTINT_NULLS:
			return bufferHandler.getInt64();
		// An unlisted type reads nothing past the null indicator and returns null.
		default:
			return null;
		}

	}

	/**
	 * This method replaces ! with : outside string constants.
	 *
	 * @param strZimQuery  String
	 * @return strSqlQuery String
	 * 
	 */
	public String parseQueryOracle(String strZimQuery) {
		// Each single quote flips inQuote, so a doubled quote inside a literal flips it twice and
		// leaves it unchanged.
		boolean inQuote = false;
		char currentChar;
		StringBuilder strSqlQuery = new StringBuilder();
		for (int index = 0; index < strZimQuery.length(); index++) {
			currentChar = strZimQuery.charAt(index);
			if (currentChar == '\'') {
				if (inQuote) {
					inQuote = false;
				} else {
					inQuote = true;
				}
				strSqlQuery.append(currentChar);
			} else {
				// For example, "a = !x and b = 'hi!'" becomes "a = :x and b = 'hi!'": the first !
				// is outside quotes and the second is inside.
				if (currentChar == '!' && !inQuote) {
					strSqlQuery.append(':');
				} else {
					strSqlQuery.append(currentChar);
				}
			}
		}
		return strSqlQuery.toString();
	}

	/**
	 * Description: Dump a buffer of data to standard out.
	 *
	 * @param TheTimes long
	 *            Marker timestamp.
	 * @param buffer
	 *            Buffer to dump.
	 * @param size
	 *            Size of the buffer to use.
	 * @param header
	 *            Text to output before dumping the buffer.
	 */
	public void logBuffer(long TheTimes, byte[] buffer, int size, String header) {

		// The bracketed count is size + 4, not size; for size 10 the header shows [14].
		System.out.print(new StringBuilder(String.valueOf(TheTimes)).append("-").append(header).append("[").append(size + 4).append("]: ").toString());

		for (int i = 0; i < size; i++) {
			// Java bytes are signed, so bytes 128 to 255 are negative and fail the first test. A
			// newline byte prints as (10), and the byte 0xC3 prints as (-61).
			if ((buffer[i] >= ' ') && (buffer[i] <= 127)) {
				System.out.print((char) buffer[i]);
			} else {
				System.out.print(new StringBuilder("(").append(buffer[i]).append(")").toString());
			}
		}
		System.out.println();
	}

	/**
	 * This method collects all key values of the PrimaryKeyHv into a single list.
	 *
	 * @param primaryKeyHv PrimaryKeyHv instance
	 * @return distinct  ArrayList of key values
	 * 
	 */
	public ArrayList<Object> getArray(PrimaryKeyHv primaryKeyHv) {
		// Values are added host variable by host variable, all of variable 0's values first, then
		// variable 1's, with repeats kept and nothing filtered out.
		int noOfPkHv = primaryKeyHv.getHostVariableCount();
		int[] noOfKeyValues = new int[noOfPkHv];
		ArrayList<Object> distinct = new ArrayList<Object>();
		for (int index = 0; index < noOfPkHv; index++) {
			noOfKeyValues[index] = primaryKeyHv.getNoOfKeyValuesAtIndex(index);
			// This local indexN hides the static field of the same name and does not change it.
			for (int indexN = 0; indexN < noOfKeyValues[index]; indexN++) {
				distinct.add(primaryKeyHv.getCpiKeyValueAtIndex(index, indexN));
			}
		}
		return distinct;
	}

	/**
	 * This method takes the create statement given by the user and replaces data types
	 * that the database does not support according to the replacement array.
	 *
	 * @param sqlStatement  String instance
	 * @return StringBuilder
	 * 
	 */
	public StringBuilder processCreateTable(String sqlStatement) throws SQLException {
		Connection connection = ConnectionHolder.getInstance().getConnection();
		// The whole statement is lowercased first, literals included, and the token matching is
		// case sensitive, so replacement tokens must be lowercase to match.
		StringBuilder stringBuilder = new StringBuilder(sqlStatement.toLowerCase());

		int retVal = 0;
		boolean flag = false;
		// Each row is a pair: element 0 is the type name to find and element 1 is the text that
		// replaces it. When there are no pairs, the lowercased statement is returned unchanged.
		String[][] replacement = ConnectionHolder.getInstance().replacementArray();
		if (replacement != null) {
			for (int index = 0; index < replacement.length; index++) {
				flag = false;
				// The search starts at index 6, the length of "create", which also ensures the
				// preceding-character check never reads index -1.
				retVal = parseDatatypeToken(stringBuilder, "create".length(), replacement[index][0]);

				if (retVal > -1) {
					// Type info is fetched only when the token occurs in the statement, and flag
					// is reset for every pair.
					DatabaseMetaData meta = connection.getMetaData();
					ResultSet resultSet = meta.getTypeInfo();
					while (resultSet.next()) {

						// Column 13 of getTypeInfo is LOCAL_TYPE_NAME. When the server lists the
						// token under that name, flag is set and this token is left unchanged.
						if (resultSet.getString(13).equalsIgnoreCase(replacement[index][0])) {
							flag = true;

						}
					}
					resultSet.close();
				}
				// Each call replaces the first remaining match and restarts from index 6, so the
				// loop ends only when no match is left or the server already supports the type.
				while (!(retVal == -1) && !flag) {
					retVal = convertDatatype(stringBuilder, "create".length(), replacement[index][0], replacement[index][1]);
				}
			}
			return stringBuilder;
		} else {
			return stringBuilder;
		}
	}

	/**
	 * This method replaces the first data type token found after startIndex with the replacement.
	 *
	 * @param sqlStatement  StringBuilder instance
	 * @param startIndex int
	 * @param token String
	 * @param replacement  String
	 * @return index of the replaced token, or -1 if none was found
	 * 
	 */
	public int convertDatatype(StringBuilder sqlStatement, int startIndex, String token, String replacement) {

		// startIndex must be at least 1, because each candidate checks the character before it.
		for (int index = startIndex; index < sqlStatement.length(); index++) {
			// Matches token pattern with and without white space before ")"
			// and "," after datatype declaration.
			if (sqlStatement.charAt(index) == token.charAt(0) && sqlStatement.charAt(index - 1) == ' ') {
				// Once the rest of the statement is shorter than the token, no later index can
				// match either, so the scan ends with -1.
				if (sqlStatement.length() >= index + token.length()) {
					// After the token there must be ")" or ",", either directly or after one
					// space. In "(a number ,b number)", both occurrences of the token "number"
					// match.
					if ((sqlStatement.toString().regionMatches(index, token, 0, token.length())) && ((sqlStatement.charAt(index + token.length()) == ' ' && sqlStatement.charAt(index + token.length() + 1) == ')')
							|| (sqlStatement.charAt(index + token.length()) == ' ' && sqlStatement.charAt(index + token.length() + 1) == ',') || sqlStatement.charAt(index + token.length()) == ')'
							|| (sqlStatement.charAt(index + token.length()) == ','))) {
						sqlStatement.replace(index, index + token.length(), replacement);
						return index;
					}
				} else {
					return -1;
				}
			}
		}
		return -1;
	}

	/**
	 * This method returns the index of the first data type token found after startIndex, or -1.
	 */
	public int parseDatatypeToken(StringBuilder sqlStatement, int startIndex, String token) {

		// Candidates are positions holding the token's first character with a space just before
		// them.
		for (int index = startIndex; index < sqlStatement.length(); index++) {
			if (sqlStatement.charAt(index) != token.charAt(0) || sqlStatement.charAt(index - 1) != ' ') {
				continue;
			}
			// The same length test and ending rules as convertDatatype, so both methods agree on
			// where a token is found.
			if (sqlStatement.length() >= index + token.length()) {
				if ((sqlStatement.toString().regionMatches(index, token, 0, token.length())) && ((sqlStatement.charAt(index + token.length()) == ' ' && sqlStatement.charAt(index + token.length() + 1) == ')')
						|| (sqlStatement.charAt(index + token.length()) == ' ' && sqlStatement.charAt(index + token.length() + 1) == ',') || sqlStatement.charAt(index + token.length()) == ')'
						|| (sqlStatement.charAt(index + token.length()) == ','))) {
					return index;
				}
			} else {
				return -1;
			}
		}
		return -1;
	}

	/**
	 * This method creates the response packet based on the return code,
	 * rowsEffected and error message.
	 * 
	 * @param RC
	 *            -Return Aggregation Code which has to be sent to the client
	 *            based on the amount of data present in the buffer.
	 * @param rowsEffected
	 * 			- Rows Effected by the SQL operation.
	 * @param Message
	 *            -Message which has to be sent to the client for further details about the error occurred.
	 * @param State
	 *            -SQLState to be sent to the client.
	 * @return responseBuffer
	 *            -The constructed response packet which has to be sent to the client.
	 * @throws IOException
	 */
	public static byte[] createRespCode(short RC, int rowsEffected, String Message, String State) throws IOException {
		// The value written at the start of the packet is 14 + message length + state length + 1.
		int startIndex = 14;
		// A null message or state is sent as empty.
		String Msg = (Message == null ? "" : Message);
		String St = (State == null ? "" : State);
		short SizeMsg = (short) Msg.length();
		short SizeState = (short) St.length();

		// For example, the message "Bad" and the state "42000" give 14 + 3 + 5 + 1 = 23.
		startIndex = startIndex + SizeMsg + SizeState;

		startIndex++;

		// A return code of 0 sent together with a non-empty message or state is changed to
		// JDBCSAM_ERROR. Any other code is sent as given.
		if ((SizeMsg > 0) || (SizeState > 0)) {
			if (RC == 0) {
				RC = Definition.JDBCSAM_ERROR;
			}
		}

		// Field order is size, return code, rows affected, then the state and the message, each
		// written with putStringNoNull. Each call rewrites the same static handler.
		responseBufferHandler.setBufferSize();
		responseBufferHandler.putInt32(startIndex);		
		responseBufferHandler.putInt16(RC);
		responseBufferHandler.putInt32(rowsEffected);
		responseBufferHandler.putStringNoNull(St);
		responseBufferHandler.putStringNoNull(Msg);
		return responseBufferHandler.getBuffer();
	}

	/**
	 * This method will return values for result set according to CPI data type(cpiDataType).
	 *
	 * @param resultSet ResultSet
	 * @param index int
	 * @param cpiDataType int
	 *
	 * @return Object
	 *
	 * @throws SQLException
	 */
	public Object getZimDataAtIndex(ResultSet resultSet, int index, int cpiDataType) throws SQLException {
		// getObject is read first only to detect SQL NULL; each listed type is then read again
		// with its typed getter.
		Object data = resultSet.getObject(index);
		// Null is returned in case data is null
		if (data == null) {
			return null;
		}
		switch (cpiDataType) {
		case Definition.CPI_CHAR_BP_NT:
		case Definition.CPI_CHAR_BP_NT_NULLS:
		case Definition.CPI_CHAR_NT:
		case Definition.CPI_CHAR_NT_NULLS:
		case Definition.CPI_ALPHA_BP_NT:
		case Definition.CPI_ALPHA_BP_NT_NULLS:		
		case Definition.CPI_ALPHA_NT:
		case Definition.CPI_ALPHA_NT_NULLS:
			data = resultSet.getString(index);
			break;
		case Definition.CPI_VARCHAR:
		case Definition.CPI_VARCHAR_NULLS:
		case Definition.CPI_LONG_VARCHAR:
		case Definition.CPI_LONG_VARCHAR_NULLS:
		case Definition.CPI_VARALPHA:
		case Definition.CPI_VARALPHA_NULLS:	
			data = resultSet.getString(index);
			break;
		case Definition.CPI_SHORT:
		case Definition.CPI_SHORT_NULLS:
		case Definition.CPI_INT:
		case Definition.CPI_INT_NULLS:
			// As in the binding methods, CPI_INT columns are returned as Short values.
			data = resultSet.getShort(index);
			break;
		case Definition.CPI_LONG:
		case Definition.CPI_LONG_NULLS:
			data = resultSet.getInt(index);
			break;
		case Definition.CPI_FLOAT:
		case Definition.CPI_FLOAT_NULLS:
			data = resultSet.getFloat(index);
			break;
		case Definition.CPI_DOUBLE:
		case Definition.CPI_DOUBLE_NULLS:
			data = resultSet.getDouble(index);
			break;
		case Definition.CPI_ISO_DATE:
		case Definition.CPI_ISO_DATE_NULLS:
		case Definition.CPI_USA_DATE:
		case Definition.CPI_USA_DATE_NULLS:
		case Definition.CPI_EUR_DATE:
		case Definition.CPI_EUR_DATE_NULLS:		
		case Definition.CPI_DATE:
		case Definition.CPI_DATE_NULLS:
			// CPI_DATE codes are read here as java.sql.Date, although the binding methods have no
			// case for them.
			data = resultSet.getDate(index);
			break;
		case Definition.CPI_BLOB:
		case Definition.CPI_BLOB_NULLS:
			data = getBytes(resultSet, index);
			break;
		case Definition.CPI_VASTINT:
		case Definition.CPI_VASTINT_NULLS:
			data = resultSet.getLong(index);
			break;
	
		// Time, timestamp and unlisted types return the driver's getObject value unchanged.
		default:
		}
		return data;
	}

	/**
	 * Gathers the column's whole binary stream into one array, 100 bytes per read.
	 */
	byte[] getBytes(ResultSet resultSet, int index) throws SQLException {
		int byteBufSize = 100;
		byte[] byteBuf = new byte[byteBufSize];
		ByteArrayOutputStream outStream = new ByteArrayOutputStream(byteBufSize);
		InputStream inStream;
		int bytesRead;
		byte[] arrRet;
		boolean done = false;

		inStream = resultSet.getBinaryStream(index);
		// Return null if the column has no binary stream
		if (inStream == null) {
			return null;
		}
		try {
			// Only -1 ends the loop. A read that returns 0 writes nothing and reads again.
			while (!done) {
				bytesRead = inStream.read(byteBuf);
				if (bytesRead > 0) {
					outStream.write(byteBuf, 0, bytesRead);
				}
				if (bytesRead < 0) {
					done = true;
				}
			}

			// The stream is fully drained before this point, so the array holds every byte in
			// order.
			arrRet = outStream.toByteArray();
			outStream.close();
			inStream.close();
			byteBuf = null;
			return arrRet;

		} catch (IOException except) {
			// A read failure is reported, so the column is not taken for NULL.
			throw new SQLException(except.getMessage(), except);
		}
	}

}
