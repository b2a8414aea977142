package com.quasalia.structures;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide singleton keeping the host variables of each statement, keyed by statement
 * identifier and sub-structure type (1 = input, 3 = primary key, 4 = output).
 */
public class HostVariableHolder {

	private final static HostVariableHolder hostVariableHolder = new HostVariableHolder();
	private Map<Integer, StatementHostVariable> statementHostVariables = new HashMap<>();

	private HostVariableHolder(){
	}

	public static HostVariableHolder getInstance() {
		return hostVariableHolder;
	}

	public void putHostVariable(int subStructureType, int statementIdentifier, SubStructure subStructure){
		statementHostVariables.computeIfAbsent(statementIdentifier, StatementHostVariable::new)
				.setHostVariable(subStructureType, subStructure);
	}

	/**
	 * Returns null when nothing of that type is held for the statement.
	 */
	public SubStructure getHostVariable(int subStructureType, int statementIdentifier){
		StatementHostVariable statementHostVariable = statementHostVariables.get(statementIdentifier);
		return statementHostVariable == null ? null : statementHostVariable.getHostVariable(subStructureType);
	}
}
