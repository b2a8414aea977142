/*
 * Stand-in for the jTDS driver and a SQL Server, which can't run here: an in-memory H2 database in
 * MSSQLServer mode (see standin.H2StandInDriver). It accepts
 * jdbc:jtds:sqlserver://host:port;DatabaseName=name;sendStringParametersAsUnicode=false.
 */
package net.sourceforge.jtds.jdbc;

import standin.H2StandInDriver;

public class Driver extends H2StandInDriver {

	static {
		register(new Driver());
	}

	public Driver() {
		super("jdbc:jtds:sqlserver://[^:/;]+:\\d+;DatabaseName=(\\w+);sendStringParametersAsUnicode=false", "MSSQLServer");
	}
}
