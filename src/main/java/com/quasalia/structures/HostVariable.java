/*
 * Holds one bound value for a statement: its CPI type code, the JDBC type derived from it,
 * category flags, a parameter mode, and either a single data object or an array of key values.
 * SubStructure creates and indexes these objects and reaches the protected setters from the same
 * package. setCpiDataType must run before the type flags or the JDBC type mean anything, and
 * setNoOfKeyValues must run before any key value is stored.
 */
package com.quasalia.structures;

import com.quasalia.util.Definition;
import com.quasalia.util.SamUtils;

import java.sql.Types;

public class HostVariable{
	protected int dataLength;
	protected int cpiDataType;
	protected int jdbcDataType;
	protected int dataBufferIndex;
	protected int paramMode;
	protected Object data;
	/**
	 * Allocated only by setNoOfKeyValues, and null until then.
	 */
	protected Object [] keyValues;
	protected int noOfKeyValues=0;
	/**
	 * Stays -1 until SubStructure.setCpiPKOrderAtIndex writes it directly.
	 */
	protected int PKOrder = -1;
	
	protected boolean isNumericType;
	protected boolean isStringType;
	protected boolean isDateType;
	protected boolean isNullableColumn;
	
	/**
	 * Reflects whichever of setData or setKeyValue ran last, not the state of every stored value.
	 */
	protected boolean isNullData=false;
	
	protected int characterLength = 0;
	
	public int getCharacterLength() {
		return characterLength;
	}
	public void setCharacterLength(int characterLength) {
		this.characterLength = characterLength;
	}
	/*
	 * Getters and Setters
	 */
	protected int getDataLength(){
		return dataLength;
	}
	public int getCpiDataType() {
		return cpiDataType;
	}

	protected int getJdbcDataType() {
		return jdbcDataType;
	}

	protected int getParamMode() {
		return paramMode;
	}

	protected int getDataBufferIndex() {
		return dataBufferIndex;
	}

	public int getNoOfKeyValues() {
		return noOfKeyValues;
	}

	public Object getData(){
		return this.data;
	}
	/**
	 * Throws if setNoOfKeyValues was never called, or if index lies outside 0 to noOfKeyValues-1.
	 */
	public Object getData(int index){
		return keyValues[index];
	}
	public Object getArray(){
		return keyValues;
	}
	protected boolean isNumericType() {
		return isNumericType;
	}

	protected boolean isStringType() {
		return isStringType;
	}

	protected boolean isDataType() {
		return isDateType;
	}

	protected boolean isNullableColumn() {
		return isNullableColumn;
	}
	
	public boolean isNullData() {
		return isNullData;
	}

	protected void setDataLength(int dataLength) {
		this.dataLength = dataLength;
	}
	
	/**
	 * Replaces the array with a fresh one of all nulls, so earlier key values are dropped; a
	 * negative count throws NegativeArraySizeException.
	 */
	protected void setNoOfKeyValues(int noOfKeyValues) {
		this.noOfKeyValues = noOfKeyValues;	
		keyValues = new Object[noOfKeyValues];
	}
	
	public void setJdbcDataType(int jdbcDataType){
		this.jdbcDataType = jdbcDataType;
	}
	/**
	 * Sets the JDBC type in two passes: first from SamUtils, then the switch overrides it for
	 * every listed CPI code. Codes that are not listed keep the SamUtils result and set no
	 * category flag. The flags are only ever set true here and never cleared, so a second call
	 * with another type keeps the earlier flags.
	 */
	public void setCpiDataType(int cpiDataType) {
		this.cpiDataType = cpiDataType;
		this.jdbcDataType = SamUtils.getInstance().convertCpiToJdbcDataType(this.cpiDataType);
		/* odd CPI type codes are the nullable variants */
		if( (this.cpiDataType & (0x01) ) == 0 ){
			this.isNullableColumn = false;
		}else{
			this.isNullableColumn = true;
		}
		switch(cpiDataType){
		case Definition.CPI_CHAR_BP_NT:
		case Definition.CPI_CHAR_BP_NT_NULLS:
		case Definition.CPI_CHAR_NT:
		case Definition.CPI_CHAR_NT_NULLS:
		case Definition.CPI_ALPHA_BP_NT:
		case Definition.CPI_ALPHA_BP_NT_NULLS:
		case Definition.CPI_ALPHA_NT:
		case Definition.CPI_ALPHA_NT_NULLS:
			this.jdbcDataType = Types.CHAR;
			this.isStringType = true;
			break;
		case Definition.CPI_VARCHAR:
		case Definition.CPI_VARCHAR_NULLS:
		case Definition.CPI_LONG_VARCHAR:
		case Definition.CPI_LONG_VARCHAR_NULLS:
		case Definition.CPI_VARALPHA:
		case Definition.CPI_VARALPHA_NULLS:
			this.jdbcDataType = Types.VARCHAR;
			this.isStringType = true;
			break;
		case Definition.CPI_SHORT:
		case Definition.CPI_SHORT_NULLS:
			this.jdbcDataType = Types.SMALLINT;
			this.isNumericType = true;
			break;
		case Definition.CPI_LONG:
		case Definition.CPI_LONG_NULLS:
			this.jdbcDataType = Types.BIGINT;
			this.isStringType = true;
			break;
		case Definition.CPI_FLOAT:
		case Definition.CPI_FLOAT_NULLS:
			this.jdbcDataType = Types.FLOAT;
			this.isStringType = true;
			break;
		case Definition.CPI_DOUBLE:
		case Definition.CPI_DOUBLE_NULLS:
			this.jdbcDataType = Types.DOUBLE;
			this.isStringType = true;
			break;
		case Definition.CPI_ISO_DATE:
		case Definition.CPI_ISO_DATE_NULLS:
		case Definition.CPI_USA_DATE:
		case Definition.CPI_USA_DATE_NULLS:
		case Definition.CPI_EUR_DATE:
		case Definition.CPI_EUR_DATE_NULLS:
			this.jdbcDataType = Types.DATE;
			this.isDateType = true;
			break;
		case Definition.CPI_ISO_TIME:
		case Definition.CPI_ISO_TIME_NULLS:
		case Definition.CPI_USA_TIME:
		case Definition.CPI_USA_TIME_NULLS:
			this.jdbcDataType = Types.TIME;
			this.isDateType = true;
			break;
		case Definition.CPI_ISO_DATETIME:
		case Definition.CPI_ISO_DATETIME_NULLS:
			this.jdbcDataType = Types.TIMESTAMP;
			this.isDateType = true;
			break;
		default:
			break;
		}
	}
	
	protected void setData(Object data) {
		isNullData = false;
		this.data = data;		
		if(this.data == null){
			isNullData = true;
		}
	}

	protected void setParamMode(int paramMode) {
		this.paramMode = paramMode;
	}
	
	/**
	 * keyValues must already exist and param must be below noOfKeyValues, or this throws.
	 */
	protected void setKeyValue(Object data , int param){
		isNullData = false;
		this.keyValues[param] = data;
		if(keyValues[param] == null){
			isNullData = true;
		}
		
	}

}
