/*
 * Runs the select for a statement begun earlier, keyed by its statement identifier. execute
 * chooses a source: a catalog stored in CatalogHolder becomes a DatabaseMetaData call, and
 * otherwise the stored PreparedStatement or CallableStatement gets its host variables bound and
 * runs. Without primary-key host variables the open result set is handed to ConnectionHolder; with
 * them, result rows are matched to the requested keys and copied into a Result. In both cases the
 * Result is registered under the identifier, and every outcome, success or failure, is encoded
 * into the response buffer.
 */
package com.quasalia.api;

import com.quasalia.app.PacketHandler;
import com.quasalia.jdbc.CatalogManager;
import com.quasalia.structures.CatalogHolder;
import com.quasalia.structures.HostVariableHolder;
import com.quasalia.structures.InputHv;
import com.quasalia.structures.OutputHv;
import com.quasalia.structures.PrimaryKeyHv;
import com.quasalia.util.ConnectionHolder;
import com.quasalia.util.Definition;
import com.quasalia.util.Result;
import com.quasalia.util.SamUtils;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The <code> CpiBeginSelect </code> class implements the functionality of the
 * api cpiBeginSelect defined in the client application. This api is used for
 * selecting a table
 * 
 * 
 */

public class CpiBeginSelect {
	/**
	 * The packet handler associated with this object.
	 */
	private PacketHandler packetHandler = null;

	/**
	 * The response buffer associated with this object.
	 */
	private byte[] responseBuffer = null;

	/**
	 * Constructor for CpiBeginSelect.
	 * 
	 * @param packetHandler
	 *            The packetHandler instance associated with this object. This
	 *            defines the packet
	 */
	public CpiBeginSelect(PacketHandler packetHandler) {
		this.packetHandler = packetHandler;
	}

	/**
	 * Executes the functionality of the api CpiBeginSelect defined in the client
	 * application.
	 * 
	 * 
	 * @throws IOException
	 */
	public boolean execute() throws SQLException, IOException {
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		int statementIdentifier = packetHandler.getStatementIdentifier();
		InputHv inputHv = packetHandler.getInputHv();
		PrimaryKeyHv primaryKeyHv = packetHandler.getPrimaryKeyHv();
		// Keyed by the statement identifier, this Result stays empty unless the primary-key path
		// fills it.
		Result result = new Result(statementIdentifier);
		// Stored in the shared holder under this identifier before the select runs.
		if (primaryKeyHv != null) HostVariableHolder.getInstance().putHostVariable(Definition.PACKET_PK_HV, statementIdentifier, primaryKeyHv);
		// CpiBeginStatement stores output host variables under PACKET_OUT_HV for the same
		// identifier, for both catalog and SQL statements.
		OutputHv outputHv = (OutputHv) HostVariableHolder.getInstance().getHostVariable(Definition.PACKET_OUT_HV, statementIdentifier);
		try {
			CatalogManager catalogManager = CatalogHolder.getInstance().getCatalog(statementIdentifier);

			// CpiBeginStatement stores a catalog only for catalog functions and prepares no
			// statement for them, so this branch never reads a prepared statement.
			if (catalogManager != null) {
				resultSet = executeCatalogFunction(catalogManager, inputHv);
			} else {

				preparedStatement = (PreparedStatement) ConnectionHolder.getInstance().getStatement(statementIdentifier);

				// CallableStatement extends PreparedStatement, so it must be tested first.
				// Procedure calls bind only input host variables, and primary keys are not bound
				// here.
				if (preparedStatement instanceof CallableStatement) {

					if (inputHv != null) {
						SamUtils.getInstance().setParameters(inputHv, (CallableStatement) preparedStatement);
					}

					resultSet = ((CallableStatement) preparedStatement).executeQuery();
					((CallableStatement) preparedStatement).clearWarnings();
				} else {
					// Input host variables take precedence, so only one of the two sets is ever
					// bound.
					if (inputHv != null) SamUtils.getInstance().setParameters(inputHv, preparedStatement);
					else if (primaryKeyHv != null) SamUtils.getInstance().setParameters(primaryKeyHv, preparedStatement, true);

					// Asks the driver to fetch rows in batches of 1000; it is a hint, not a limit.
					preparedStatement.setFetchSize(1000);
					resultSet = preparedStatement.executeQuery();
					preparedStatement.clearWarnings();
				}

			}
			// Without keys the open result set is parked for later fetching, while with keys it is
			// read to the end right here.
			if (primaryKeyHv == null) {
				ConnectionHolder.getInstance().setCurrentResultSet(resultSet, statementIdentifier);
			} else {
				processSelectOneResultSet(resultSet, result, outputHv);
			}

			ConnectionHolder.getInstance().addResult(statementIdentifier, result);
			ConnectionHolder.getInstance().removeOverFlowedData(statementIdentifier);
			responseBuffer = SamUtils.createRespCode(Definition.RC_OK, 0, "", "");

		} catch (SQLException sqlException) {
			// The driver's vendor code, message and SQLState are passed through to the client.
			responseBuffer = SamUtils.createRespCode((short) sqlException.getErrorCode(), 0, sqlException.getMessage(), sqlException.getSQLState());
			return false;

		} catch (IOException ioException) {
			responseBuffer = SamUtils.createRespCode(Definition.JDBC_IO_ERROR, 0, ioException.getMessage(), "");

			return false;

		} catch (Exception exception) {
			// Catches any other failure, such as a failed cast of the stored statement, and maps
			// it to JDBC_EXCEPTION.
			responseBuffer = SamUtils.createRespCode(Definition.JDBC_EXCEPTION, 0, exception.getMessage(), "");
			return false;
		} finally {
			// Only locals are cleared; the statement stays in ConnectionHolder and the result set
			// may have been handed over, so neither is closed.
			preparedStatement = null;
			resultSet = null;
			inputHv = null;
			primaryKeyHv = null;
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

	/**
	 * Process SelectOne resultset
	 * 
	 * @param resultSet
	 * @param result
	 * @param outputHv
	 * @throws SQLException
	 */
	private void processSelectOneResultSet(ResultSet resultSet, Result result, OutputHv outputHv) throws SQLException {
		int indexN = 0;
		boolean keyFlag = false;
		Object[] rowData = null;
		// Each row array gets one slot more than this count, because index 0 holds the found
		// indicator.
		int columnCount = outputHv.getHostVariableCount();
		PrimaryKeyHv primaryKeyHv = packetHandler.getPrimaryKeyHv();
		ArrayList<Object> allPkValue = SamUtils.getInstance().getArray(primaryKeyHv);
		// The flat key list holds key-column count times row count values, so 6 values for 2 key
		// columns gives 3 requested rows.
		int Rows = allPkValue.size() / primaryKeyHv.getHostVariableCount();
		boolean[] Found = new boolean[Rows];
		// Every requested row starts as a placeholder with indicator 0, and a match replaces it
		// with a row whose slot 0 is 1.
		Object[] indicator = { 0 };
		for (indexN = 0; indexN < Rows; indexN++) {
			Found[indexN] = false;
			result.addRow(indicator, indexN);
		}
		while (resultSet.next()) {
			rowData = new Object[columnCount + 1];
			rowData[0] = 1;
			int index = 1;
			// Result columns are 1-based while data types are 0-based, hence index - 1.
			for (; index <= columnCount; index++)
				rowData[index] = SamUtils.getInstance().getZimDataAtIndex(resultSet, index, outputHv.getCpiDataTypeAtIndex(index - 1));
			// key values are laid out key column by key column, one entry per requested row
			for (int i = 0; i < Rows; i++) {
				// A row that is already found is skipped, so the first matching result row wins,
				// and one result row can fill several requested rows that share the same keys.
				if (!Found[i]) {
					keyFlag = true;
					// All key columns must match; the first mismatch clears keyFlag and stops the
					// comparison.
					for (int j = 0; j < primaryKeyHv.getHostVariableCount(); j++) {
						// With 3 rows, the second key column of row 1 is at 3 * 1 + 1 = 4. Values
						// are compared as trimmed strings, so padding and type differences do not
						// prevent a match; binary values are compared byte by byte. The +1 skips the
						// indicator slot.
						Object keyValue = allPkValue.get(Rows * j + i), columnValue = rowData[primaryKeyHv.getCpiPKOrderAtIndex(j) + 1];
						if (keyValue instanceof byte[] ? !Arrays.equals((byte[]) keyValue, (byte[]) columnValue)
								: !keyValue.toString().trim().equals(columnValue.toString().trim())) {
							keyFlag = false;
							break;
						}
					}
					if (keyFlag) {
						result.setRow(rowData, i);
						Found[i] = true;
					}
				}
			}
		}
	}

	/**
	 * Executes the Catalog functions
	 * 
	 * @param catalogManager
	 * @return ResultSet
	 * @throws SQLException
	 */
	private ResultSet executeCatalogFunction(CatalogManager catalogManager, InputHv inputHv) throws SQLException {
		ResultSet resultSet = null;

		// Metadata comes from the shared connection, not from any stored statement.
		DatabaseMetaData meta = ConnectionHolder.getInstance().getConnection().getMetaData();

		// Names are compared case-insensitively, and an unrecognised name leaves the result null.
		if (catalogManager.getCatalogFunction().equalsIgnoreCase("jdbcschemas")) {

			resultSet = meta.getSchemas();

		} else if (catalogManager.getCatalogFunction().equalsIgnoreCase("jdbccatalogs")) {

			resultSet = meta.getCatalogs();

		} else if (catalogManager.getCatalogFunction().equalsIgnoreCase("jdbccolumns")) {

			String catalog = null;
			String schemaPattern = null;
			// A null catalog or schema does not narrow the search, and "%" matches every table and
			// column name.
			String tableNamePattern = "%";
			String columnNamePattern = "%";
			ArrayList<String> inputParam = catalogManager.getInputparameters();
			if (inputParam != null) {
				for (int index = 0; index < inputParam.size(); index++) {
					// Each parameter name takes the input host variable value at the same
					// position. Unrecognised names are ignored, and a repeated name keeps its last
					// value.
					if (inputParam.get(index).equalsIgnoreCase("table_schem")) schemaPattern = (String) inputHv.getCpiDataAtIndex(index);
					else if (inputParam.get(index).equalsIgnoreCase("table_cat")) catalog = (String) inputHv.getCpiDataAtIndex(index);
					else if (inputParam.get(index).equalsIgnoreCase("table_name")) tableNamePattern = (String) inputHv.getCpiDataAtIndex(index);
					else if (inputParam.get(index).equalsIgnoreCase("column_name")) columnNamePattern = (String) inputHv.getCpiDataAtIndex(index);
				}
			}

			resultSet = meta.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern);

		}

		else if (catalogManager.getCatalogFunction().equalsIgnoreCase("jdbctables")) {

			String catalog = null;
			String schemaPattern = null;
			String tableNamePattern = "%";
			// Only the TABLE type is requested, so views and other table types are left out.
			String[] types = { "TABLE" };

			ArrayList<String> inputParam = catalogManager.getInputparameters();
			if (inputParam.size() > 0) {
				for (int index = 0; index < inputParam.size(); index++) {
					if (inputParam.get(index).equalsIgnoreCase("table_schem")) schemaPattern = (String) inputHv.getCpiDataAtIndex(index);
					else if (inputParam.get(index).equalsIgnoreCase("table_cat")) catalog = (String) inputHv.getCpiDataAtIndex(index);
					else if (inputParam.get(index).equalsIgnoreCase("table_name")) tableNamePattern = (String) inputHv.getCpiDataAtIndex(index);
				}
			}

			resultSet = meta.getTables(catalog, schemaPattern, tableNamePattern, types);

		} else if (catalogManager.getCatalogFunction().equalsIgnoreCase("jdbcindexes")) {

			String catalog = null;
			String schemaPattern = null;
			// getIndexInfo takes a table name rather than a pattern, so there is no "%" default
			// here.
			String tableNamePattern = null;

			ArrayList<String> inputParam = catalogManager.getInputparameters();

			if (inputParam.size() > 0) {
				for (int index = 0; index < inputParam.size(); index++) {
					if (inputParam.get(index).equalsIgnoreCase("table_schem")) schemaPattern = (String) inputHv.getCpiDataAtIndex(index);
					else if (inputParam.get(index).equalsIgnoreCase("table_cat")) catalog = (String) inputHv.getCpiDataAtIndex(index);
					else if (inputParam.get(index).equalsIgnoreCase("table_name")) tableNamePattern = (String) inputHv.getCpiDataAtIndex(index);
				}
			}
			// Only unique indexes are returned, and approximate statistics are accepted. The parameter
			// names stay with the catalog, so a later select of this statement finds them again.
			resultSet = meta.getIndexInfo(catalog, schemaPattern, tableNamePattern, true, true);
			inputParam = null;

		}

		// Returned open; execute decides whether to hand it over or read it.
		return resultSet;
	}
}
