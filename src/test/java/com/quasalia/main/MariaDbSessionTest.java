/*
 * Drives the back end against the MariaDB server given by the MARIADB connect line, through
 * Sessions.replies. Its list holds the start reply at index 0, the connect reply at index 1, one
 * reply per later request, then the exit code. The tests cover a refused login, commit under
 * autocommit, and compiling, describing and calling procedures whose OUT values are an int, a
 * bigint and a date.
 */
package com.quasalia.main;

import static com.quasalia.main.Sessions.MARIADB;
import static com.quasalia.main.Sessions.replies;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class MariaDbSessionTest {

	@Test
	void startConnectDisconnect() throws Exception {
		// Connect answers rows=1, disconnect answers nothing and the back end exits with 0.
		assertEquals(List.of("code=0 rows=0", "code=0 rows=1", "no reply", "0"), replies(MARIADB, "disconnect"));
	}

	@Test
	void refusedLoginEndsTheSession() throws Exception {
		// Replacing the empty quoted password gives a wrong one; the message is cut at its first
		// quote so the user and host named after it don't matter.
		List<String> replies = replies(MARIADB.replace("\"\"", "wrong-password"), "fetch 1");
		assertEquals("code=8248 rows=0 message=Access denied for user ", replies.get(1).replaceAll("'.*", ""));
		// After the refused login the next request finds the socket closed, and the back end still
		// exits with 0.
		assertEquals(List.of("closed", "0"), replies.subList(2, 4));
	}

	@Test
	void commitUnderAutoCommitFailsAndTheSessionGoesOn() throws Exception {
		// subList(2, 6) skips the start and connect replies: commit fails with 8246, yet the
		// begin, select and fetch that follow still succeed.
		assertEquals(List.of("code=8246 rows=0 message=Can't call commit when autocommit=true", "code=0 rows=0", "code=0 rows=0", "rows=1 more=0 [1]"),
				replies(MARIADB, "commit", "begin 1 0 \"SELECT 1\" out 10", "select 1", "fetch 1", "disconnect").subList(2, 6));
	}

	/** Drops and compiles procedure NAME from TEXT, asks its modes, then CALLs: those four replies. */
	private static List<String> compileParamsAndCall(String name, String text, String call) throws Exception {
		// Replies 2 to 5 answer the drop, the compile, the params request and the call.
		return replies(MARIADB, "exec 1 \"DROP PROCEDURE IF EXISTS " + name + "\"", "compile 1 \"" + text + "\"", "params 2 " + name, call, "disconnect")
				.subList(2, 6);
	}

	@Test
	void compileParamsAndCall() throws Exception {
		// The script's \\n reaches the back end as a line break. in 10:41 binds the int 41, out 11
		// names the OUT type, and 41 + 1 gives out=[42]; modes 1 and 4 follow IN a and OUT b in
		// declared order.
		assertEquals(List.of("code=0 rows=0", "code=0 rows=0", "modes=[1, 4]", "out=[42]"),
				compileParamsAndCall("addone", "CREATE PROCEDURE addone ( IN a INT, OUT b INT ) BEGIN\\n SET b = a + 1;\\nEND",
						"exec 2 \"{call addone(?, ?)}\" in 10:41 out 11"));
	}

	@Test
	void callReturnsABigintOutParameter() throws Exception {
		// 7 * 1000000000 = 7000000000 is beyond the int range, so it can only come back through
		// type 45, read as a 64-bit value.
		assertEquals(List.of("code=0 rows=0", "code=0 rows=0", "modes=[1, 4]", "out=[7000000000]"),
				compileParamsAndCall("big", "CREATE PROCEDURE big ( IN a INT, OUT b BIGINT ) BEGIN\\n SET b = a * 1000000000;\\nEND",
						"exec 2 \"{call big(?, ?)}\" in 10:7 out 45"));
	}

	@Test
	void callBindsADateAfterItsOutParameter() throws Exception {
		// The OUT parameter comes first, so the modes read [4, 1]; 2026-12-17 plus one day gives
		// 2026-12-18.
		assertEquals(List.of("code=0 rows=0", "code=0 rows=0", "modes=[4, 1]", "out=[2026-12-18]"),
				compileParamsAndCall("nextday", "CREATE PROCEDURE nextday ( OUT n DATE, IN d DATE ) BEGIN\\n SET n = d + INTERVAL 1 DAY;\\nEND",
						"exec 2 \"{call nextday(?, ?)}\" in 16:2026-12-17 out 17"));
	}
}
