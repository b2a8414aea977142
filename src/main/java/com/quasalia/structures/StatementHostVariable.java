/*
 * Groups the input, output, primary-key and stored-procedure host variable sets of one statement
 * under an integer identifier. Callers pick a set by packet type through getHostVariable and
 * setHostVariable, or through the typed accessors. Equality and hashing use the identifier alone,
 * so an instance can serve as a key in hash collections.
 */
package com.quasalia.structures;

import com.quasalia.util.Definition;

public class StatementHostVariable{
	
		private int statementIdentifier; //to uniquely identify every statement
		private InputHv inputHv = null;
		private OutputHv outputHv = null;
		private PrimaryKeyHv primaryKeyHv = null;
		private StoredProcedureHv storedProcedureHv = null;
		
		public StatementHostVariable(int statementIdentifier){
			
			this.statementIdentifier = statementIdentifier;
		}

		/* 1 = input, 3 = primary key, 4 = output */
		public SubStructure getHostVariable(int subStructureType){
			switch(subStructureType){
			case Definition.PACKET_IN_HV:
				return getInputHv();
			case Definition.PACKET_PK_HV:
				return getPrimaryKeyHv();
			case Definition.PACKET_OUT_HV:
				return getOutputHv();
			default:
				return null;
			}
		}
		
		/**
		 * The argument is cast to the class matching the type, so a mismatched object throws
		 * ClassCastException; unknown types are ignored.
		 */
		public void setHostVariable(int subStructureType, SubStructure subStructure){
			switch(subStructureType){
			case Definition.PACKET_IN_HV:
				setInputHv((InputHv)subStructure);
				break;
			case Definition.PACKET_PK_HV:
				setPrimaryKeyHv((PrimaryKeyHv)subStructure);
				break;
			case Definition.PACKET_OUT_HV:
				setOutputHv((OutputHv)subStructure);
				break;
			default:
			}
		}
		
		public InputHv getInputHv(){
			return this.inputHv;
		}
		public int getStatementIdentifier() {
			return statementIdentifier;
		}

		/**
		 * Changing the identifier changes hashCode, so an instance already held in a hash set or
		 * map must not be changed this way.
		 */
		public void setStatementIdentifier(int statementIdentifier) {
			this.statementIdentifier = statementIdentifier;
		}

		public void setInputHv(InputHv inputHv) {
			this.inputHv = inputHv;
		}

		public OutputHv getOutputHv() {
			return outputHv;
		}

		public void setOutputHv(OutputHv outputHv) {
			this.outputHv = outputHv;
		}

		public PrimaryKeyHv getPrimaryKeyHv() {
			return primaryKeyHv;
		}

		public void setPrimaryKeyHv(PrimaryKeyHv primaryKeyHv) {
			this.primaryKeyHv = primaryKeyHv;
		}

		public StoredProcedureHv getStoredProcedureHv() {
			return storedProcedureHv;
		}

		public void setStoredProcedureHv(StoredProcedureHv storedProcedureHv) {
			this.storedProcedureHv = storedProcedureHv;
		}

		/**
		 * Two instances with the same identifier are equal even if their host variable sets
		 * differ.
		 */
		@Override
		public boolean equals(Object obj) {
			if( this != null ){
				if( obj != null ){
					if( getClass() == obj.getClass() ){
						int otherIdentifier = ((StatementHostVariable)obj).getStatementIdentifier();
						if( this.statementIdentifier == otherIdentifier ){
							return true;
						}
					}
				}
			}
			return false;
		}

		@Override
		public int hashCode(){

			return this.statementIdentifier;
		}
		

}
