/*
 * Stored-procedure host variables; the packet type is left at the default of 0.
 */
package com.quasalia.structures;

public class StoredProcedureHv extends SubStructure{

	public StoredProcedureHv(int nHostVariable) {
		super(nHostVariable);
	}

}
