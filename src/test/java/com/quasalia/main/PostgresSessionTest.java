/*
 * Runs scripts against the PostgreSQL server given by the POSTGRES connect line. They cover exec
 * with typed input values, begin, select and fetch of result rows, fetches that span more than one
 * reply, re-running a begun statement, primary-key selects, catalog pseudo-tables, transactions
 * and ending a statement. Reply index 0 is the start reply and 1 the connect, so the first script
 * request answers at index 2. Most tests drop and create their table first, since tables outlive
 * each session.
 */
package com.quasalia.main;

import static com.quasalia.main.Sessions.POSTGRES;
import static com.quasalia.main.Sessions.replies;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class PostgresSessionTest {

	private static final String DROP = "exec 1 \"DROP TABLE IF EXISTS parts\"";
	private static final String CREATE = "exec 1 \"CREATE TABLE parts (id INT PRIMARY KEY, name VARCHAR(20), weight DOUBLE PRECISION, made DATE)\"";
	/**
	 * Each input entry is TYPE:VALUE; the client sends 10 as an int32, 5 as a string, 15 as a
	 * double and 17 as the date's characters.
	 */
	private static final String BOLT = "exec 1 \"INSERT INTO parts VALUES (?, ?, ?, ?)\" in 10:1 5:bolt 15:2.5 17:2026-12-17";
	/**
	 * The value null sends the null flag 1 and no value bytes.
	 */
	private static final String NUT = "exec 1 \"INSERT INTO parts VALUES (?, ?, ?, ?)\" in 10:2 5:nut 15:null 17:null";

	@Test
	void startConnectDisconnect() throws Exception {
		assertEquals(List.of("code=0 rows=0", "code=0 rows=1", "no reply", "0"), replies(POSTGRES, "disconnect"));
	}

	@Test
	void execCreatesAndInsertsWithValues() throws Exception {
		// DROP and CREATE report rows=0 and each INSERT rows=1.
		assertEquals(List.of("code=0 rows=0", "code=0 rows=1", "code=0 rows=0", "code=0 rows=0", "code=0 rows=1", "code=0 rows=1", "no reply", "0"),
				replies(POSTGRES, DROP, CREATE, BOLT, NUT, "disconnect"));
	}

	@Test
	void beginSelectFetch() throws Exception {
		// begin declares only the input type 10 and the four output types; select then binds 0, so
		// both rows match id > 0.
		List<String> replies = replies(POSTGRES, DROP, CREATE, BOLT, NUT,
				"begin 2 0 \"SELECT id, name, weight, made FROM parts WHERE id > ? ORDER BY id\" in 10 out 10 5 15 17",
				"select 2 in 10:0", "fetch 2", "begin 3 0 \"SELECT made, made FROM parts WHERE id = 1\" out 19 49", "select 3", "fetch 3", "disconnect");
		// Indexes 6 to 8 are the begin, select and fetch after the four setup requests; more=0
		// means no rows remain, and null columns print as null.
		assertEquals(List.of("code=0 rows=0", "code=0 rows=0", "rows=2 more=0 [1, bolt, 2.5, 2026-12-17] [2, nut, null, null]"), replies.subList(6, 9));
		// Output types 19 and 49 are both read as 10-character strings, so each shows the date;
		// index 11 is the second fetch.
		assertEquals("rows=1 more=0 [2026-12-17, 2026-12-17]", replies.get(11));
	}

	@Test
	void fetchKeepsTheRowThatDoesNotFitForTheNextFetch() throws Exception {
		// 150 rows, each with a 150-character filler, read as type 10 and type 4, the latter a
		// string with a 16-bit length.
		List<String> replies = replies(POSTGRES, "exec 1 \"DROP TABLE IF EXISTS bulk\"", "exec 1 \"CREATE TABLE bulk (id INT, filler VARCHAR(200))\"",
				"exec 1 \"INSERT INTO bulk SELECT g, repeat('x', 150) FROM generate_series(1, 150) g\"",
				"begin 2 0 \"SELECT id, filler FROM bulk ORDER BY id\" out 10 4", "select 2", "fetch 2", "fetch 2", "disconnect");
		// The first fetch returns ids 1 to 101 with more=1, so a later fetch has rows left.
		assertTrue(replies.get(7).startsWith("rows=101 more=1 [1, x"), replies.get(7));
		// The second fetch starts at 102, so the row that did not fit in the first reply is
		// neither dropped nor sent twice.
		assertTrue(replies.get(8).startsWith("rows=49 more=0 [102, x"), replies.get(8));
		List<Integer> ids = new ArrayList<>();
		// Picks the id of each row whose filler is exactly 150 x characters, across both replies.
		Matcher row = Pattern.compile("\\[(\\d+), x{150}\\]").matcher(replies.get(7) + replies.get(8));
		while (row.find()) {
			ids.add(Integer.parseInt(row.group(1)));
		}
		assertEquals(150, ids.size());
		// The ids must run 1 to 150 in order, one per row.
		for (int index = 0; index < ids.size(); index++) {
			assertEquals(index + 1, ids.get(index));
		}
	}

	@Test
	void executeRunsABegunStatementAgain() throws Exception {
		// begin declares types 15 and 10 only; each execute sends its own values for them.
		List<String> replies = replies(POSTGRES, DROP, CREATE, BOLT, NUT, "begin 2 0 \"UPDATE parts SET weight = ? WHERE id <= ?\" in 15 10",
				"execute 2 in 15:1.5 10:1", "execute 2 in 15:3.0 10:2", "execute 9", "disconnect");
		// Weight 1.5 where id <= 1 updates one row and id <= 2 updates two; statement 9 was never
		// begun, so execute answers 8246.
		assertEquals(List.of("code=0 rows=0", "code=0 rows=1", "code=0 rows=2", "code=8246 rows=0 message=No statement exists for this statement identifier"),
				replies.subList(6, 10));
	}

	@Test
	void primaryKeySelectAndSelectOne() throws Exception {
		// key 10:0 sends one key column of type 10, and values 2 7 1 make three keys, the count
		// being values divided by key columns (3 / 1).
		List<String> replies = replies(POSTGRES, DROP, CREATE, BOLT, NUT, "begin 3 0 \"SELECT id, name FROM parts WHERE id IN (?, ?, ?)\" out 10 5",
				"select 3 key 10:0 values 2 7 1", "selectone 3", "disconnect");
		// selectone answers each key in the order sent: id 2 is found, 7 is not and 1 is.
		assertEquals(List.of("code=0 rows=0", "code=0 rows=0", "[2, nut] not-found [1, bolt]"), replies.subList(6, 9));
	}

	@Test
	void primaryKeySelectOnABinaryKey() throws Exception {
		// Type 35 is sent as ISO-8859-1 bytes, so the key ab is stored and matched as those two
		// bytes.
		List<String> replies = replies(POSTGRES, "exec 1 \"DROP TABLE IF EXISTS tag\"", "exec 1 \"CREATE TABLE tag (code BYTEA PRIMARY KEY, name VARCHAR(20))\"",
				"exec 1 \"INSERT INTO tag VALUES (?, ?)\" in 35:ab 5:red", "begin 3 0 \"SELECT code, name FROM tag WHERE code IN (?, ?)\" out 35 5",
				"select 3 key 35:0 values zz ab", "selectone 3", "disconnect");
		// zz matches no row and ab returns its row.
		assertEquals(List.of("code=0 rows=0", "not-found [ab, red]"), replies.subList(6, 8));
	}

	@Test
	void timeValuesAndTimeKeys() throws Exception {
		// Type 22 is sent as its characters but is not a type rows are written with, so the query
		// casts starts to VARCHAR to read it back as type 5.
		List<String> replies = replies(POSTGRES, "exec 1 \"DROP TABLE IF EXISTS shift\"", "exec 1 \"CREATE TABLE shift (starts TIME PRIMARY KEY, name VARCHAR(20))\"",
				"exec 1 \"INSERT INTO shift VALUES (?, ?)\" in 22:06:30:00 5:early",
				"begin 3 0 \"SELECT CAST(starts AS VARCHAR), name FROM shift WHERE starts IN (?)\" out 5 5", "select 3 key 22:0 values 06:30:00",
				"selectone 3", "disconnect");
		assertEquals(List.of("code=0 rows=1", "code=0 rows=0", "code=0 rows=0", "[06:30:00, early]"), replies.subList(4, 8));
	}

	/**
	 * The replies for jdbctables and jdbccolumns come back as rows of strings, the table name
	 * bound through in 4.
	 */
	@Test
	void catalogTablesAndColumns() throws Exception {
		List<String> replies = replies(POSTGRES, DROP, CREATE, "commit",
				"begin 4 0 \"select * from jdbctables where table_name=!1\" in 4 out 5 5 5 5", "select 4 in 4:parts", "fetch 4",
				"begin 5 0 \"select * from jdbccolumns where table_name=!1\" in 4 out 5 5 5 5", "select 5 in 4:parts", "fetch 5", "disconnect");
		// One row for the table: database test, schema public, table parts, type TABLE.
		assertEquals("rows=1 more=0 [test, public, parts, TABLE]", replies.get(7));
		// One row per column, in the table's column order.
		assertEquals("rows=4 more=0 [test, public, parts, id] [test, public, parts, name] [test, public, parts, weight] [test, public, parts, made]",
				replies.get(10));
	}

	@Test
	void indexRowsAreRotatedOnceAlsoWhenKeptForTheNextFetch() throws Exception {
		// A unique index on four expressions, each joining name to a 4500-character literal, makes
		// index rows so long that a fetch reply holds only three of them.
		List<String> replies = replies(POSTGRES, "exec 1 \"DROP TABLE IF EXISTS shelf\"",
				"exec 1 \"CREATE TABLE shelf (aisle INT, slot INT, name VARCHAR(20), PRIMARY KEY (aisle, slot))\"",
				"exec 1 \"DO $$ BEGIN EXECUTE format('CREATE UNIQUE INDEX shelf_long ON shelf ((name || %1$L), (name || %1$L), (name || %1$L), "
						+ "(name || %1$L))', repeat('x', 4500)); END $$\"",
				"begin 6 0 \"select * from jdbcindexes where table_name=!1\" in 4 out 5 5 5 5 5 5 5 5 5 5", "select 6 in 4:shelf", "fetch 6",
				"fetch 6", "select 6 in 4:shelf", "fetch 6", "disconnect");
		// The 4500-character literal is shown as X when comparing; %d is the column's place in the
		// index.
		String longRow = "[shelf, test, public, f, null, shelf_long, 3, %d, (((name)::text || 'X'::text)), A]";
		// The first fetch returns three long rows with more=1, the second the fourth long row and
		// then the two primary-key rows.
		assertEquals(List.of("rows=3 more=1 " + String.format(longRow + " " + longRow + " " + longRow, 1, 2, 3),
				"rows=3 more=0 " + String.format(longRow, 4) + " [shelf, test, public, f, null, shelf_pkey, 3, 1, aisle, A]"
						+ " [shelf, test, public, f, null, shelf_pkey, 3, 2, slot, A]"),
				List.of(replies.get(7).replaceAll("x{4500}", "X"), replies.get(8).replaceAll("x{4500}", "X")));
		// Selecting again and fetching must give the first reply byte for byte as before, index 10
		// against index 7.
		assertEquals(replies.get(7), replies.get(10));
	}

	@Test
	void aStatementBegunAgainDropsItsCatalogFunction() throws Exception {
		// Statement 5 is begun first as the jdbcschemas catalog function and then again as an
		// ordinary select with an input value.
		List<String> replies = replies(POSTGRES, "begin 5 0 \"select * from jdbcschemas\" out 5 5", "select 5", "fetch 5",
				"begin 5 0 \"SELECT 'x' || ?, 'y'\" in 4 out 5 5", "select 5 in 4:z", "fetch 5", "disconnect");
		// Index 4 is the first fetch, which lists the public schema of database test.
		assertTrue(replies.get(4).contains("[public, test]"), replies.get(4));
		// The second begin runs as plain SQL: 'x' joined with z gives xz.
		assertEquals("rows=1 more=0 [xz, y]", replies.get(7));
	}

	@Test
	void rollbackUndoesAndCommitKeeps() throws Exception {
		// begintrans, commit and rollback answer nothing when they succeed.
		List<String> replies = replies(POSTGRES, "exec 1 \"DROP TABLE IF EXISTS ledger\"", "exec 1 \"CREATE TABLE ledger (id INT)\"", "commit",
				"begintrans", "exec 1 \"INSERT INTO ledger VALUES (1)\"", "rollback",
				"begintrans", "exec 1 \"INSERT INTO ledger VALUES (2)\"", "commit", "disconnect");
		// Indexes 5 to 10: begintrans, insert of 1, rollback, begintrans, insert of 2, commit.
		assertEquals(List.of("no reply", "code=0 rows=1", "no reply", "no reply", "code=0 rows=1", "no reply"), replies.subList(5, 11));
		// A new session finds only id 2, so the rollback undid 1 and the commit kept 2.
		assertEquals("rows=1 more=0 [2]", replies(POSTGRES, "begin 2 0 \"SELECT id FROM ledger ORDER BY id\" out 10", "select 2", "fetch 2", "disconnect").get(4));
	}

	@Test
	void interruptAnswersNothingAndEndStatementEnds() throws Exception {
		// interrupt answers nothing, endstmt answers code 0, and a select on the ended statement
		// then fails with 8245.
		List<String> replies = replies(POSTGRES, "begin 2 0 \"SELECT 1\" out 10", "select 2", "interrupt 2", "endstmt 2", "select 2", "disconnect");
		assertEquals(List.of("no reply", "code=0 rows=0"), replies.subList(4, 6));
		assertTrue(replies.get(6).startsWith("code=8245 rows=0 message="), replies.get(6));
	}
}
