/*
 * Stand-in for the Zim Server's JDBC driver and the Zim Server, which can't run here (the zim.jdbc
 * classes in src/main are pieces of such a driver that nothing calls): an in-memory H2 database in
 * its default mode (see standin.H2StandInDriver). It accepts jdbc:zim://host:port/name.
 */
package zim.jdbc;

import standin.H2StandInDriver;

public class ZJ_Driver extends H2StandInDriver {

	static {
		register(new ZJ_Driver());
	}

	public ZJ_Driver() {
		super("jdbc:zim://[^:/]+:\\d+/(\\w+)", null);
	}
}
