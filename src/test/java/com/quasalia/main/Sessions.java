package com.quasalia.main;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.ClientApplication;

/**
 * Runs a script through the stand-in client, which starts JdbcSAM as the client application does.
 * Servers are taken from system properties, with this machine's servers as defaults.
 */
final class Sessions {

	static final String POSTGRES = "connect test postgres " + setting("pg.user", "postgres") + " \"" + setting("pg.password", "")
			+ "\" " + setting("pg.port", "5432") + " " + setting("pg.host", "127.0.0.1");
	static final String MARIADB = "connect test mysql " + setting("mysql.user", "root") + " \"" + setting("mysql.password", "")
			+ "\" " + setting("mysql.port", "3306") + " " + setting("mysql.host", "127.0.0.1");

	private Sessions() {
	}

	private static String setting(String name, String defaultValue) {
		return System.getProperty(name, defaultValue);
	}

	/** Every line the stand-in prints, the back end's own output included. */
	static List<String> output(String... script) throws Exception {
		List<String> lines = Collections.synchronizedList(new ArrayList<>());
		ClientApplication.run(List.of(script), lines::add);
		return lines;
	}

	/** The decoded replies: the start reply, one per request, then the back end's exit code. */
	static List<String> replies(String... script) throws Exception {
		List<String> replies = new ArrayList<>();
		for (String line : output(script)) {
			if (!line.startsWith("backend: ")) {
				replies.add(line.substring(line.lastIndexOf(" -> ") + 4));
			}
		}
		return replies;
	}
}
