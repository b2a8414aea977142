/*
 * Runs the back end with no database behind it: failing to reach the client, a request arriving
 * one byte at a time, requests that need a connection, a fetch of an unknown statement, an unknown
 * server name, ack with an unknown call code, and the trace switch. Without a connect line, reply
 * 1 answers the first script request.
 */
package com.quasalia.main;

import static com.quasalia.main.Sessions.replies;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.ClientApplication;

/** Jobs that need no database. */
class SessionTest {

	@Test
	void aStartThatReachesNoClientFailsWithItsError() throws Exception {
		int port;
		// Binding port 0 finds a free port; closing the socket at once leaves nothing listening
		// there.
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		// Both the port and its negation must end the back end with exit code 1 and Connection
		// refused in its output.
		for (String argument : List.of(String.valueOf(port), String.valueOf(-port))) {
			Process backEnd = ClientApplication.start(argument);
			String output = new String(backEnd.getInputStream().readAllBytes());
			assertEquals(1, backEnd.waitFor(), output);
			assertTrue(output.contains("Connection refused"), output);
		}
	}

	@Test
	void aRequestThatArrivesInPiecesIsReadWhole() throws Exception {
		// split sends call code 99 a byte at a time, 50 ms apart, and the back end still answers
		// the whole packet once.
		assertEquals(List.of("code=0 rows=0", "code=8246 rows=0 message=Invalid call funtion: 99.", "no reply", "0"),
				replies("split raw 99", "ack"));
	}

	@Test
	void requestsThatNeedAConnectionAnswer8246WithoutOne() throws Exception {
		String noConnection = "code=8246 rows=0 message=No active Connection";
		// With no connection all four requests answer 8246, even commit, rollback and disconnect,
		// which answer nothing on success.
		assertEquals(List.of("code=0 rows=0", noConnection, noConnection, noConnection, noConnection, "0"),
				replies("commit", "rollback", "params 1 addone", "disconnect"));
	}

	@Test
	void aFetchOfAStatementNeverBegunAnswers8246() throws Exception {
		// A statement never begun gives 8246 on fetch, and the session goes on to take the ack.
		assertEquals(List.of("code=0 rows=0", "code=8246 rows=0 message=Statement does not exist", "no reply", "0"), replies("fetch 9", "ack"));
	}

	@Test
	void unknownServerNameEndsTheSession() throws Exception {
		// The empty server name fails, the session ends, so the next fetch finds the socket
		// closed, and the exit code is still 0.
		assertEquals(List.of("code=0 rows=0", "code=8246 rows=0 message=Invalid server name \"\".", "closed", "0"),
				replies("connect test \"\" root \"\" 3306 127.0.0.1", "fetch 1"));
	}

	@Test
	void ackAnswersNothingAndAnUnknownCodeAnswers8246() throws Exception {
		// ack answers nothing, while an unknown call code answers 8246 naming the code.
		assertEquals(List.of("code=0 rows=0", "no reply", "code=8246 rows=0 message=Invalid call funtion: 99.", "no reply", "0"),
				replies("ack", "raw 99", "ack"));
	}

	@Test
	void traceDumpsPacketsUntilSwitchedOff() throws Exception {
		// Uses the full output, not the replies, since the dumps are the back end's own lines.
		List<String> output = Sessions.output("trace on", "ack", "trace off", "ack");
		// One acknowledge dump and two read dumps in all, so only the ack sent while trace is on
		// is dumped.
		assertEquals(1, output.stream().filter(line -> line.startsWith("backend: ") && line.endsWith("-CPI_ACKNOWLEDGE")).count());
		assertEquals(2, output.stream().filter(line -> line.startsWith("backend: ") && line.contains("-Read[")).count());
	}
}
