package com.quasalia.structures;

import com.quasalia.jdbc.CatalogManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide singleton keeping the catalog function registered for a statement identifier.
 */
public class CatalogHolder {

	private final static CatalogHolder catalogHolder = new CatalogHolder();
	private Map<Integer, CatalogManager> catalogMap = new HashMap<>();

	private CatalogHolder(){
	}

	public static CatalogHolder getInstance() {
		return catalogHolder;
	}

	public void putCatalog(int statementIdentifier, CatalogManager catalogManager){
		catalogMap.put(statementIdentifier, catalogManager);
	}

	/**
	 * Returns null when no catalog function is registered for the statement.
	 */
	public CatalogManager getCatalog(int statementIdentifier){
		return catalogMap.get(statementIdentifier);
	}

	public void removeCatalog(int statementIdentifier){
		catalogMap.remove(statementIdentifier);
	}
}
