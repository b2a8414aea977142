/*
 * Fixed-size array of HostVariable objects with index-based accessors that forward to each host
 * variable, plus a packet type tag set by subclasses. The length is fixed at construction, so
 * every index argument must lie in 0 to count-1, or an ArrayIndexOutOfBoundsException is thrown.
 */
package com.quasalia.structures;

public class SubStructure {
	public int subStructureType;
	private HostVariable[] hostVariables;
	/**
	 * Fills every slot with a new HostVariable, so the accessors never see null unless
	 * setHostVariableAtIndex stores one.
	 */
	public SubStructure(int nHostVariable) {
		hostVariables = new HostVariable[nHostVariable];
		for(int index = 0; index < nHostVariable; index++){
			hostVariables[index] = new HostVariable();
		}
	}

	/**
	 * Also gives each host variable a key value array of nKeyvalues null slots.
	 */
	public SubStructure(int nHostVariable, int nKeyvalues) {
		hostVariables = new HostVariable[nHostVariable];
		for(int index = 0; index < nHostVariable; index++){
			hostVariables[index] = new HostVariable();
			hostVariables[index].setNoOfKeyValues(nKeyvalues);
		}
	}
	public int getSubStructureType() {
		return subStructureType;
	}

	public HostVariable getHostVariableAtIndex(int index){
		return hostVariables[index];
	}

	/**
	 * Returns the internal array itself, so writes to it change this structure.
	 */
	public HostVariable[] getHostVariables(){
		return hostVariables;
	}

	public int getHostVariableCount(){
		return this.hostVariables.length;
	}

	public void setSubStructureType(int subStructureType) {
		this.subStructureType = subStructureType;
	}

	public int getCpiDataTypeAtIndex(int index){
		return getHostVariableAtIndex(index).getCpiDataType();
	}

	public Object getCpiDataAtIndex(int index) {
		return getHostVariableAtIndex(index).getData();
	}

	public int getParamModeAtIndex(int index) {
		return getHostVariableAtIndex(index).getParamMode();
	}
	
	public Object getCpiKeyValueAtIndex(int index,int param) {
		return getHostVariableAtIndex(index).getData(param);
	}
	public Object getCpiKeyArray(int index){
		return getHostVariableAtIndex(index).getArray();
	}
	public int getCharacterLengthAtIndex(int index){
		return getHostVariableAtIndex(index).getCharacterLength();		
	}
	public int getNoOfKeyValuesAtIndex(int index) {
		return getHostVariableAtIndex(index).getNoOfKeyValues();	
	}
	public int getCpiPKOrderAtIndex(int index){
		return hostVariables[index].PKOrder;
	}
	
	/**
	 * Goes through setCpiDataType, so the JDBC type and category flags are derived as well.
	 */
	public void setCpiDataTypeAtIndex(int index,int cpiDataType) {
		this.hostVariables[index].setCpiDataType(cpiDataType);
	}

	public void setParamModeAtIndex(int index, int paramMode) {
		hostVariables[index].setParamMode(paramMode);
	}

	public void setCpiDataAtIndex(int index, Object data) {
		hostVariables[index].setData(data);	
	}
	public void setCpiKeyValuesAtIndex(int index,int param,Object data){
		hostVariables[index].setKeyValue(data,param);
	}
	
	public void setNoOfKeyValuesAtIndex(int index,int totalKeys){
		hostVariables[index].setNoOfKeyValues(totalKeys);
	}
	/**
	 * Replaces the slot outright; the new object keeps its own type, data and key values.
	 */
	public void setHostVariableAtIndex(int index, HostVariable hostVariable){
		hostVariables[index] = hostVariable;
	}
	
	public void setCpiPKOrderAtIndex(int index, int cpiPKOrder){
		hostVariables[index].PKOrder = cpiPKOrder;
	}
}
