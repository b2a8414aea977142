/*
 * Runs sessions against Oracle, SQL Server, DB2 and the Zim Server through the H2-backed drivers
 * in stubs. The tests check that each connect form is accepted, that Oracle keeps a ! inside
 * quotes and rolls back, that a SQL Server {call} returns its result as fetched rows, and that a
 * BLOB column created for SQL Server is listed as BINARY VARYING.
 */
package com.quasalia.main;

import static com.quasalia.main.Sessions.replies;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Oracle, SQL Server, DB2 and the Zim Server through their stand-ins in stubs/. */
class StandInServerSessionTest {

	@Test
	void connectToEachServer() throws Exception {
		// The second Oracle line leaves port and host empty and gives the address in the extra
		// field as @//host:port/name.
		for (String connect : List.of("connect test oracle sa \"\" 1521 127.0.0.1", "connect test oracle sa \"\" \"\" \"\" @//127.0.0.1:1521/test",
				"connect test sqlserver sa \"\" 1433 127.0.0.1", "connect test db2 sa \"\" 50000 127.0.0.1",
				"connect test zimserver sa \"\" 6002 127.0.0.1")) {
			assertEquals(List.of("code=0 rows=0", "code=0 rows=1", "no reply", "0"), replies(connect, "disconnect"), connect);
		}
	}

	@Test
	void oracleSessionKeepsQuotedBangAndRollsBack() throws Exception {
		// The literal 'hi!' must keep its ! instead of becoming a parameter marker.
		List<String> replies = replies("connect test oracle sa \"\" 1521 127.0.0.1", "exec 1 \"DROP TABLE IF EXISTS parts\"",
				"exec 1 \"CREATE TABLE parts (id INT PRIMARY KEY, name VARCHAR(20), note VARCHAR(20))\"",
				"exec 1 \"INSERT INTO parts VALUES (?, ?, 'hi!')\" in 10:1 5:bolt", "commit",
				"exec 1 \"INSERT INTO parts VALUES (?, ?, 'gone')\" in 10:2 5:nut", "rollback",
				"begin 2 0 \"SELECT id, name, note FROM parts WHERE id > ? ORDER BY id\" in 10 out 10 5 5", "select 2 in 10:0", "fetch 2",
				"disconnect");
		// subList(2, 11) skips start and connect; commit and rollback answer nothing, and only
		// bolt remains because the nut insert was rolled back.
		assertEquals(List.of("code=0 rows=0", "code=0 rows=0", "code=0 rows=1", "no reply", "code=0 rows=1", "no reply", "code=0 rows=0",
				"code=0 rows=0", "rows=1 more=0 [1, bolt, hi!]"), replies.subList(2, 11));
	}

	@Test
	void sqlServerCallKeepsItsBracesAndRunsAsASelect() throws Exception {
		// abs(-5) comes back as one fetched row holding 5.
		assertEquals(List.of("code=0 rows=0", "code=0 rows=0", "rows=1 more=0 [5]"), replies("connect test sqlserver sa \"\" 1433 127.0.0.1",
				"begin 3 0 \"{call abs(?)}\" in 10 out 10", "select 3 in 10:-5", "fetch 3", "disconnect").subList(2, 5));
	}

	@Test
	void sqlServerCreateTableReplacesEachTypeItDoesNotList() throws Exception {
		// Index 5 is the fetch after create, begin and select; output type 8 reads the data type
		// column as a 16-bit value.
		assertEquals("rows=3 more=0 [TEST, PUBLIC, DELIVERY, ID, 4, INTEGER] [TEST, PUBLIC, DELIVERY, DUE, 91, DATE] "
				+ "[TEST, PUBLIC, DELIVERY, NOTE, -3, BINARY VARYING]", replies("connect test sqlserver sa \"\" 1433 127.0.0.1",
				"exec 1 \"CREATE TABLE delivery (id INT, due DATE, note BLOB )\"",
				"begin 6 0 \"select * from jdbccolumns where table_name=!1\" in 4 out 5 5 5 5 8 5", "select 6 in 4:DELIVERY", "fetch 6",
				"disconnect").get(5));
	}
}
