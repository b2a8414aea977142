/*
 * Checks that CatalogManager recognizes statements reading the jdbctables, jdbccolumns and
 * jdbcindexes pseudo-tables, reports the function name and the column names compared with !n
 * parameters, and rejects a quoted name or a plain select.
 */
package com.quasalia.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class CatalogManagerTest {

	/**
	 * Builds a new manager for every statement and calls resetCatalog before
	 * processForCatalogFunction.
	 */
	private CatalogManager parse(String statement) {
		CatalogManager catalogManager = new CatalogManager();
		catalogManager.resetCatalog();
		catalogManager.processForCatalogFunction(statement);
		return catalogManager;
	}

	@Test
	void namesThePseudoTableAndItsParameters() {
		CatalogManager tables = parse("select * from jdbctables where table_name=!1 and table_schem=!2");
		assertTrue(tables.IscatalogFunction());
		assertEquals("jdbctables", tables.getCatalogFunction());
		assertEquals(List.of("table_name", "table_schem"), tables.getInputparameters());
		// The double space before table_name must still yield the bare column name.
		assertEquals(List.of("table_name"), parse("select * from jdbctables where  table_name=!1").getInputparameters());

		CatalogManager columns = parse("select * from jdbccolumns");
		assertEquals("jdbccolumns", columns.getCatalogFunction());
		// Without a where clause the parameter list is empty, not null.
		assertTrue(columns.getInputparameters().isEmpty());

		assertTrue(parse("select * from jdbcindexes where table_name=!1").IsJDBCIndexes());
	}

	@Test
	void takesNoQuotedNameAndNoPlainSelect() {
		// The pseudo-table name sits inside a quoted literal, so the statement must not count as a
		// catalog function.
		assertFalse(parse("select * from parts where name = ' jdbctables'").IscatalogFunction());
		assertFalse(parse("select * from parts").IscatalogFunction());
	}
}
