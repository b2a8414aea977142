package com.quasalia.structures;

import com.quasalia.util.Definition;

/**
 * Input host variables; registered as sub-structure type 1.
 */
public class InputHv extends SubStructure{

	public InputHv(int nHostVariable) {
		super(nHostVariable);
		setSubStructureType(Definition.PACKET_IN_HV);
	}

}
