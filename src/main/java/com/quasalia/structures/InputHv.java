package com.quasalia.structures;

/**
 * Input host variables; registered as sub-structure type 1.
 */
public class InputHv extends SubStructure{

	public InputHv(int nHostVariable) {
		super(nHostVariable);
		setSubStructureType(1);
	}

}
