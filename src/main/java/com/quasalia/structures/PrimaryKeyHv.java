/*
 * Primary-key host variables for a statement, tagged with the primary-key packet type when built.
 */
package com.quasalia.structures;

import com.quasalia.util.Definition;

public class PrimaryKeyHv extends SubStructure{
	protected int cpiDataType = -1;
	protected int cpiPKOrder = -1;
	public PrimaryKeyHv(int nHostVariable) {
		super(nHostVariable);
		setSubStructureType(Definition.PACKET_PK_HV);
	}
}
