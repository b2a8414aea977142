/*
 * Stand-in for the Oracle thin driver and an Oracle server, which can't run here: an in-memory H2
 * database in Oracle mode (see standin.H2StandInDriver). It accepts jdbc:oracle:thin:@host:port/name,
 * as CpiConnect builds it, and the forms @//host:port/name and @host:port:name that the connect
 * packet's extra field may give.
 */
package oracle.jdbc.driver;

import standin.H2StandInDriver;

public class OracleDriver extends H2StandInDriver {

	static {
		register(new OracleDriver());
	}

	public OracleDriver() {
		super("jdbc:oracle:thin:@(//)?[^:/]+:\\d+[/:](\\w+)", "Oracle");
	}
}
