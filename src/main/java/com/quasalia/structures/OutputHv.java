/*
 * Output host variables for a statement, tagged with the output packet type, plus a flag telling
 * whether output data is present.
 */
package com.quasalia.structures;

import com.quasalia.util.Definition;

public class OutputHv extends SubStructure{

	private boolean hasData = false;
	public OutputHv(int nHostVariable) {
		super(nHostVariable);
		setSubStructureType(Definition.PACKET_OUT_HV);
	}
	/**
	 * Copies each host variable's CPI type in index order; zero host variables give an empty
	 * array.
	 */
	public int[] getCpiDataTypes(){
		int nTypes = getHostVariableCount();
		int[] outputBuffer = new int[nTypes];
		for(int index = 0; index < nTypes; index++){
			outputBuffer[index] = getCpiDataTypeAtIndex(index);
		}
		return outputBuffer;
	}
	public boolean isHasData() {
		return hasData;
	}
	public void setHasData(boolean hasData) {
		this.hasData = hasData;
	}
	
}
