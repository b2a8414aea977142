/*
 * Stand-in for the DB2 driver and a DB2 server, which can't run here: an in-memory H2 database in
 * DB2 mode (see standin.H2StandInDriver). It accepts jdbc:db2://host:port/name.
 */
package com.ibm.db2.jcc;

import standin.H2StandInDriver;

public class DB2Driver extends H2StandInDriver {

	static {
		register(new DB2Driver());
	}

	public DB2Driver() {
		super("jdbc:db2://[^:/]+:\\d+/(\\w+)", "DB2");
	}
}
