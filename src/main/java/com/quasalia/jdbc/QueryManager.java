/*
 * Mutable holder for one query: its SQL text, the procedure name found while parsing a CREATE
 * statement, the generated create and call statements, and select and update flags that only the
 * package or subclasses can set.
 */
package com.quasalia.jdbc;

public class QueryManager {
	
	protected boolean isSelect = false;
	
	protected boolean isForUpdate = false;

	protected String sqlStatement;
	
	protected String createProcedureStatement;
	
	protected String callProcedureStatement;
	
	protected String procedureName;
	
	public String getSqlStatement(){
		return this.sqlStatement;
	}
	
	/**
	 * Returns null until setProcedureName is called.
	 */
	public String getProcedurename()
	{
		return this.procedureName;
	}
	
	public void setSqlStatement(String sqlStatement){
		this.sqlStatement = sqlStatement;
	}
	
	public void setProcedureName(String procedureName){
		this.procedureName = procedureName;
	}
	
	public void setCreateProcedureStatement(String procedureName){
		this.createProcedureStatement = procedureName;
	}
	
	public String getCreateProcedureStatement(){
		return this.createProcedureStatement;
	}
	
	public void setCallProcedureStatement(String callProcedure){
		this.callProcedureStatement = callProcedure;
	}
	
	public String getCallProcedureStatement(){
		return this.callProcedureStatement;
	}
	
	protected void setIsSelect(boolean isSelect)
	{
		this.isSelect = isSelect;
	}
	
	protected void setIsForUpdate(boolean isForUpdate)
	{
		this.isForUpdate = isForUpdate;
	}
	
}
