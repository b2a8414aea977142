/*
 * Process-wide singleton that keeps the JDBC connection, the server name and per-statement state.
 * Statements, queries, results, overflowed row data and current result sets sit in separate maps
 * keyed by the same integer statement identifier, so adding or removing for one statement is done
 * map by map. Removing a statement does not remove its query, result or result set. The server
 * name selects SQL type-name replacements.
 */
package com.quasalia.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ConnectionHolder {

	private Connection connection = null;
	/**
	 * Created eagerly when the class loads, and getInstance always returns this one object.
	 */
	private final static ConnectionHolder connectionHolder = new ConnectionHolder();
	private int stmtId=0;
	private String serverName = null;
	private boolean isPort = false;
	/**
	 * Each row pairs a type name with its replacement for that server.
	 */
	private final static String[][] OracleReplacements = {{"varchar","varchar2"},{"bigint","number(19)"}};
	private final static String[][] sqlServerReplacements = {{"date","datetime"},{"time","datetime"},{"blob","varBinary(MAX)"}};
	private ArrayList<Object> param = null;
	private ConnectionHolder(){			
	}
	
	public static ConnectionHolder getInstance() {
		return connectionHolder;		
	}	
	
	private Map<Integer, Statement> statementMap = new HashMap<>();
	private Map<Integer, Result> resultMap = new HashMap<>();
	private Map<Integer, String> queryMap = new HashMap<>();
	private Map<Integer, Object[]> OverFlowDataMap = new HashMap<>();
	private Map<Integer, ResultSet> ResultSetMap = new HashMap<>();
	
	public Statement getStatement(int statementIdentifier){
		return statementMap.get(statementIdentifier);
	}

	public void addResult(int statementId, Result result){
		resultMap.put(statementId, result);
	}
	
	public void removeResult(int statementId){
		resultMap.remove(statementId);
	}
        
	public void addOverFlowedData(int statementId, Object[] result){
		OverFlowDataMap.put(statementId, result);
	}
	
	public void removeOverFlowedData(int statementId){
		OverFlowDataMap.remove(statementId);
	}
	public Object[] getOverFlowedData(int statementId){
		return OverFlowDataMap.get(statementId);
	}
	public Result getResult(int statementId){
		return resultMap.get(statementId);
	}
	
	public void setParam(ArrayList<Object> param) {
		this.param = param;
	}
	
	public ArrayList<Object> getParam() {
		return param;
	}
	
	public void addStatement(int stmtId, Statement statement){
		statementMap.put(stmtId, statement);
	}
	
	public void addQuery(int stmtId, String query){
		queryMap.put(stmtId, query);
	}
	
	public String getQuery(int statementIdentifier){
		return queryMap.get(statementIdentifier);
	}

	public void removeQuery(int stmtId){
		queryMap.remove(stmtId);
	}
	
	public int getStatementId(){
		return stmtId;
	}
	

	
	public void removeStatement(int stmtId){
		statementMap.remove(stmtId);
	}
	
	public Connection getConnection() {
		return connection;
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}
	
	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	
	public ResultSet getcurrentResultSet(int stmtIdentifier) {
		return ResultSetMap.get(stmtIdentifier);
	}

	/**
	 * A later call for the same identifier replaces the earlier result set in the map without
	 * closing it.
	 */
	public void setCurrentResultSet(ResultSet currentResultSet, int stmtIdentifier) {
		this.ResultSetMap.put(stmtIdentifier, currentResultSet);
	}

	/**
	 * True only when more than one statement is registered; one or none gives false.
	 */
	public boolean hasMultipleStatement(){
		if(statementMap.size()>1){
			return true;
		}else
			return false;
	}
	
	public void setPort(boolean isPort) {
		this.isPort = isPort;
	}

	public boolean isPort() {
		return isPort;
	}
	
	/**
	 * Compares the server name without regard to case, so "ORACLE" selects the Oracle pairs. Any
	 * other name gives null, and a null server name, as when setServerName was never called,
	 * throws NullPointerException.
	 */
	public String[][] replacementArray(){
		if(serverName.equalsIgnoreCase("oracle")){
			return OracleReplacements;
		}else if(serverName.equalsIgnoreCase("sqlserver")){
			return sqlServerReplacements;
		}
		return null;
	}
}
