/*
 * Checks three SamUtils helpers: rewriting ! parameters for Oracle, replacing a datatype only
 * where it stands as a whole word, and the byte layout of the status reply built by
 * createRespCode.
 */
package com.quasalia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quasalia.app.BufferHandler;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class SamUtilsTest {

	@Test
	void oracleParametersOnlyOutsideQuotes() {
		// !1 becomes :1 while '!x' inside quotes stays as it is.
		assertEquals("select * from t where a = :1 and b = '!x'",
				SamUtils.getInstance().parseQueryOracle("select * from t where a = !1 and b = '!x'"));
	}

	@Test
	void convertDatatypeReplacesWholeTypesOnly() {
		// bigintx must not match, only the two bare bigint words.
		StringBuilder statement = new StringBuilder("create table t (a bigintx, b bigint, c bigint )");
		// Each call from position 6 replaces the next whole bigint and returns where it starts:
		// 29, then 43 after the first replacement lengthens the text, then -1 when none is left.
		assertEquals(29, SamUtils.getInstance().convertDatatype(statement, 6, "bigint", "number(19)"));
		assertEquals(43, SamUtils.getInstance().convertDatatype(statement, 6, "bigint", "number(19)"));
		assertEquals(-1, SamUtils.getInstance().convertDatatype(statement, 6, "bigint", "number(19)"));
		assertEquals("create table t (a bigintx, b number(19), c number(19) )", statement.toString());
	}

	@Test
	void respCodeLayout() throws IOException {
		// With empty message and state the reply holds size 15, code 0, rows 3 and two zero
		// lengths.
		BufferHandler reply = new BufferHandler(SamUtils.createRespCode((short) 0, 3, "", ""));
		assertEquals(15, reply.getInt32());
		assertEquals(0, reply.getInt16());
		assertEquals(3, reply.getInt32());
		assertEquals(0, reply.getInt16());
		assertEquals(0, reply.getInt16());

		reply = new BufferHandler(SamUtils.createRespCode((short) 0, 0, "boom", "42000"));
		// A message and state add their 4 and 5 characters to the size, the code turns to 8246
		// although 0 was passed, and the state comes before the message.
		assertEquals(15 + 4 + 5, reply.getInt32());
		assertEquals(8246, reply.getInt16());
		assertEquals(0, reply.getInt32());
		assertEquals("42000", reply.getString(reply.getInt16()));
		assertEquals("boom", reply.getString(reply.getInt16()));
	}
}
