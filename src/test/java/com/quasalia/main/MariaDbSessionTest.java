package com.quasalia.main;

import static com.quasalia.main.Sessions.MARIADB;
import static com.quasalia.main.Sessions.replies;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class MariaDbSessionTest {

	@Test
	void startConnectDisconnect() throws Exception {
		assertEquals(List.of("code=0 rows=0", "code=0 rows=1", "no reply", "0"), replies(MARIADB, "disconnect"));
	}

	@Test
	void refusedLoginEndsTheSession() throws Exception {
		List<String> replies = replies(MARIADB.replace("\"\"", "wrong-password"), "fetch 1");
		assertEquals("code=8248 rows=0 message=Access denied for user ", replies.get(1).replaceAll("'.*", ""));
		assertEquals(List.of("closed", "0"), replies.subList(2, 4));
	}

	@Test
	void commitUnderAutoCommitFailsAndTheSessionGoesOn() throws Exception {
		assertEquals(List.of("code=8246 rows=0 message=Can't call commit when autocommit=true", "code=0 rows=0", "code=0 rows=0", "rows=1 more=0 [1]"),
				replies(MARIADB, "commit", "begin 1 0 \"SELECT 1\" out 10", "select 1", "fetch 1", "disconnect").subList(2, 6));
	}

	@Test
	void compileParamsAndCall() throws Exception {
		assertEquals(List.of("code=0 rows=0", "code=0 rows=0", "modes=[1, 4]", "out=[42]"),
				replies(MARIADB, "exec 1 \"DROP PROCEDURE IF EXISTS addone\"",
						"compile 1 \"CREATE PROCEDURE addone ( IN a INT, OUT b INT ) BEGIN\\n SET b = a + 1;\\nEND\"",
						"params 2 addone", "exec 2 \"{call addone(?, ?)}\" in 10:41 out 11", "disconnect").subList(2, 6));
	}

	@Test
	void callReturnsABigintOutParameter() throws Exception {
		assertEquals(List.of("code=0 rows=0", "code=0 rows=0", "modes=[1, 4]", "out=[7000000000]"),
				replies(MARIADB, "exec 1 \"DROP PROCEDURE IF EXISTS big\"",
						"compile 1 \"CREATE PROCEDURE big ( IN a INT, OUT b BIGINT ) BEGIN\\n SET b = a * 1000000000;\\nEND\"",
						"params 2 big", "exec 2 \"{call big(?, ?)}\" in 10:7 out 45", "disconnect").subList(2, 6));
	}

	@Test
	void callBindsADateAfterItsOutParameter() throws Exception {
		assertEquals(List.of("code=0 rows=0", "code=0 rows=0", "modes=[4, 1]", "out=[2026-12-18]"),
				replies(MARIADB, "exec 1 \"DROP PROCEDURE IF EXISTS nextday\"",
						"compile 1 \"CREATE PROCEDURE nextday ( OUT n DATE, IN d DATE ) BEGIN\\n SET n = d + INTERVAL 1 DAY;\\nEND\"",
						"params 2 nextday", "exec 2 \"{call nextday(?, ?)}\" in 16:2026-12-17 out 17", "disconnect").subList(2, 6));
	}
}
