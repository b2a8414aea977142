/*
 * Feeds CREATE PROCEDURE text through ProcedureManager with the server name set in the
 * ConnectionHolder singleton, and compares the text rewritten for SQL Server, Oracle, MySQL and
 * DB2. Each rewrite must also store the procedure name in the QueryManager it is given.
 */
package com.quasalia.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quasalia.util.ConnectionHolder;

import org.junit.jupiter.api.Test;

class ProcedureManagerTest {

	private static final String ADDONE = "CREATE PROCEDURE addone ( IN a INT, OUT b INT ) BEGIN\n SET b = a + 1;\nEND";
	private static final String NOARGS = "CREATE PROCEDURE noargs ( ) BEGIN\n SELECT 1;\nEND";

	private String rewrite(String serverName, String text) {
		// The server name is process-wide state and picks the dialect, so it is set before every
		// parse.
		ConnectionHolder.getInstance().setServerName(serverName);
		QueryManager query = new QueryManager();
		String procedure = ProcedureManager.getInstance().parseStoredProcedure(new StringBuilder(text), query);
		// The third space-separated word is the name, e.g. "addone" from "CREATE PROCEDURE addone
		// ( IN ...".
		assertEquals(text.split(" ")[2], query.getProcedurename());
		return procedure;
	}

	@Test
	void rewritesForSqlServer() {
		// SQL Server: each parameter gets an @ prefix, IN is dropped, OUT moves after the type, AS
		// comes before BEGIN and uses in the body become @a and @b; an empty list leaves an empty
		// line.
		assertEquals("CREATE PROCEDURE addone\n@a INT ,\n@b INT OUT\nAS\nBEGIN\n SET @b = @a + 1;\nEND", rewrite("sqlserver", ADDONE));
		assertEquals("CREATE PROCEDURE noargs\n\nAS\nBEGIN\n SELECT 1;\nEND", rewrite("sqlserver", NOARGS));
	}

	@Test
	void rewritesForOracle() {
		// Oracle: OR REPLACE is added, each mode moves after its name and AS ends the header line.
		assertEquals("CREATE OR REPLACE PROCEDURE addone (a IN INT, b OUT INT) AS\nBEGIN\n SET b = a + 1;\nEND", rewrite("oracle", ADDONE));
	}

	@Test
	void rewritesForMySql() {
		assertEquals("CREATE PROCEDURE addone (IN a INT, OUT b INT)\nBEGIN\n SET b = a + 1;\nEND", rewrite("mysql", ADDONE));
		assertEquals("CREATE PROCEDURE noargs ()\nBEGIN\n SELECT 1;\nEND", rewrite("mysql", NOARGS));
		// A procedure with no parameter list at all still gets "()".
		assertEquals("CREATE PROCEDURE refresh ()\nBEGIN\n SELECT 1;\nEND", rewrite("mysql", "CREATE PROCEDURE refresh BEGIN\n SELECT 1;\nEND"));
	}

	@Test
	void rewritesForDb2() {
		// DB2 keeps the MySQL form and adds a LANGUAGE SQL line before BEGIN.
		assertEquals("CREATE PROCEDURE addone (IN a INT, OUT b INT)\nLANGUAGE SQL\nBEGIN\n SET b = a + 1;\nEND", rewrite("db2", ADDONE));
	}
}
