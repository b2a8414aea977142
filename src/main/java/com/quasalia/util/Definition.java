package com.quasalia.util;

/**
 * This class specifies various Constants used by ZimServer supported OS
 * platform.
 * 
 */
public class Definition {

	/**
	 * Possible internal formats of data, for documentation see include file.
	 */
	public static final int CPI_CHAR_BP_NT = 0;
	/**
	 * Format codes come in pairs: each even value is a plain format and the next odd value is the
	 * same format with a null indicator, so CPI_CHAR_NT is 2 and CPI_CHAR_NT_NULLS is 3. Keep the
	 * pairing when adding codes.
	 */
	public static final int CPI_CHAR_BP_NT_NULLS = 1;
	public static final int CPI_CHAR_NT = 2;
	public static final int CPI_CHAR_NT_NULLS = 3;
	public static final int CPI_VARCHAR = 4;
	public static final int CPI_VARCHAR_NULLS = 5;
	public static final int CPI_LONG_VARCHAR = 6;
	public static final int CPI_LONG_VARCHAR_NULLS = 7;
	public static final int CPI_SHORT = 8;
	public static final int CPI_SHORT_NULLS = 9;
	public static final int CPI_LONG = 10;
	public static final int CPI_LONG_NULLS = 11;
	public static final int CPI_FLOAT = 12;
	public static final int CPI_FLOAT_NULLS = 13;
	public static final int CPI_DOUBLE = 14;
	public static final int CPI_DOUBLE_NULLS = 15;
	public static final int CPI_ISO_DATE = 16;
	public static final int CPI_ISO_DATE_NULLS = 17;
	public static final int CPI_USA_DATE = 18;
	public static final int CPI_USA_DATE_NULLS = 19;
	public static final int CPI_EUR_DATE = 20;
	public static final int CPI_EUR_DATE_NULLS = 21;
	public static final int CPI_ISO_TIME = 22;
	public static final int CPI_ISO_TIME_NULLS = 23;
	public static final int CPI_USA_TIME = 24;
	public static final int CPI_USA_TIME_NULLS = 25;
	public static final int CPI_ISO_DATETIME = 26;
	public static final int CPI_ISO_DATETIME_NULLS = 27;
	public static final int CPI_ALPHA_BP_NT = 28;
	public static final int CPI_ALPHA_BP_NT_NULLS = 29;
	public static final int CPI_ALPHA_NT = 30;
	public static final int CPI_ALPHA_NT_NULLS = 31;
	public static final int CPI_VARALPHA = 32;
	public static final int CPI_VARALPHA_NULLS = 33;
	public static final int CPI_BLOB = 34;
	public static final int CPI_BLOB_NULLS = 35;

	/*
	 * ******************************************************************** The
	 * following data types were not defined by CPIC and are normally added to
	 * SQL to provide better performance.
	 */
	public static final int CPI_INT = 40;
	/**
	 * Numbering resumes at 40 after 35, and the even and odd pairing still holds here.
	 */
	public static final int CPI_INT_NULLS = 41;
	public static final int CPI_LONGINT = 42;
	public static final int CPI_LONGINT_NULLS = 43;
	public static final int CPI_VASTINT = 44;
	public static final int CPI_VASTINT_NULLS = 45;
	public static final int CPI_NUMERIC = 46;
	public static final int CPI_NUMERIC_NULLS = 47;
	public static final int CPI_DATE = 48;
	public static final int CPI_DATE_NULLS = 49;

	// CPI Return codes - Internal error information
	public static final int INCOMPATIBLE_CONVERSION = 1;

	// CPI internal sizes of data items.
	public static final int SIZEOF_SHORT = 2;
	/**
	 * These are byte widths in the CPI data layout. SIZEOF_LONG is 4 bytes, the width of a Java
	 * int, not the 8 bytes of a Java long.
	 */
	public static final int SIZEOF_LONG = 4;
	public static final int SIZEOF_FLOAT = 4;
	public static final int SIZEOF_DOUBLE = 8;
	public static final int SIZEOF_ISODATE = 10;

	// CPI Null column data indicator
	public static final int NULL_DATA = 1;
	public static final int NOT_NULL = 0;

	public static final int NUMBER_OF_CONNECTION_PARAM = 6;

	// CPI this indicator takes two values 0 or 1 and specifies whether the
	// Query has more data segments or not
	public static final byte HAS_MORE_DATA = 1;
	/**
	 * A single byte holds this flag, so only 1 and 0 are meaningful.
	 */
	public static final byte HAS_NOMORE_DATA = 0;

	// Execute_MessageImpl Type
	public static final int SELECT_QUERY = 1;
	public static final int NOT_SELECT_QUERY = 0;
	/**
	 * These flags reuse the values 1 and 0 from SELECT_QUERY, so read each pair only from its own
	 * field.
	 */
	public static final int SELECT_FORUPDATE = 1;
	public static final int NOT_SELECT_FORUPDATE = 0;
	// -----------------------------------------------------------
	// Packet Types and Function Types
	// -----------------------------------------------------------
	public static final int PACKET_IN_HV = 1;
	/**
	 * These packet type values are not contiguous and 2 and 6 are not assigned. Since the values
	 * are exchanged with the other side, do not renumber them.
	 */
	public static final int PACKET_OUT_HV = 4;
	public static final int PACKET_PK_HV = 3;
	public static final int PACKET_QUERY = 5;
	public static final int PACKET_SERVER_RESPONSE = 7;
	public static final int PACKET_CLIENT_INFO = 8;
	public static final int PACKET_PROCEDURE = 9;
	// Procedure Parameter Types
	public static final int Z_UNKNOWN_HV = 0;
	/**
	 * The values are separate codes and cannot be combined as bits. INOUT is 2, not IN | OUT,
	 * which would be 5.
	 */
	public static final int Z_IN_HV = 1;
	public static final int Z_INOUT_HV = 2;
	public static final int Z_OUT_HV = 4;

	// Packet and related header details
	// ----------------------------------
	// no of sizeof_int bytes are used as header from client to send information
	// about the packet size
	public static final int HEADER_SIZE = 4;
	// ------------------------------------------------
	// Packet Header Types
	// After the first two bytes, the actual function code follows.
	// All possible values follow, the parts are for documentation only.
	// After the function code the actual data following.
	public static final int CPI_END = 2; // terminal server disconnects
	/**
	 * The numbering has gaps: 17 and 20 to 25 are not assigned. Existing values must stay as they
	 * are, because both ends compare the same numbers.
	 */
	public static final int CPI_CONNECT = 3; // Client opens a socket
	public static final int CPI_DISCONNECT = 4; // Client invokes disconnection
	public static final int CPI_BEGIN_STMT = 5; // Any type of statement
	public static final int CPI_BEGIN_SELECT = 6; // After CpiBeginSelect
	// before fetch
	public static final int CPI_FETCH_ROW = 7; // We are in fetching mode
	public static final int CPI_END_SELECT = 8; // User ends select
	public static final int CPI_END_STMT = 9; // User ends statement
	public static final int CPI_SELECT_ONE = 10; // Select for Update
	public static final int CPI_EXECUTE = 11; // Execute also on terminal
	public static final int CPI_EXEC_STMT = 12; // Exec stm after compile
	public static final int CPI_BEGIN_TRANS = 13; // Begin transaction
	public static final int CPI_END_TRANS = 14; // End(commit) transaction
	public static final int CPI_CANCEL_TRANS = 15; // Cancel(rollback)
	// transaction
	public static final int CPI_INTERRUPT = 16; // Interrupt send to server
	public static final int CPI_COMPILE = 18; // Compile a statement
	public static final int CPI_ACKNOWLEDGE = 19; // Acknowledge Receipt
	public static final int CPI_GET_PARAMS = 26; // Get connection param
	public static final int CPI_SET_TRACE = 27; // Tracing ON/OFF

	/* Maximum no of statements per connection */
	public static final int MAX_STATEMENTS = 0x40;
	/* maximum no of connections per user */
	public static final int MAX_CONNECTIONS = 0x10;
	/* Maximum size of each packet */
	public static final int MAX_PACKET_SIZE = 16000;
	
	//DB types:-
	public final static String DB_SQLSERVER = "sqlserver";
	/**
	 * These lower-case names identify the database kind. Only the first four of them have an int
	 * code below, so postgres and zimserver have none.
	 */
	public final static String DB_ORACLE = "oracle";
	public final static String DB_DB2 = "db2";
	public final static String DB_MYSQL = "mysql";
	public final static String DB_POSTGRES="postgres";
	public final static String DB_ZIM="zimserver";
	
	public final static int SQLSERVER=1;
	public final static int ORACLE=2;
	public final static int DB2=3;
	public final static int MYSQL=4;
	
		//stored procedure
		public final static String CREATE="create";
		public final static String PROCEDURE="procedure";
		/**
		 * The leading and trailing spaces let this text go straight between two words. CALL has
		 * neither a closing brace nor a trailing space.
		 */
		public final static String OR_REPLACE=" or replace ";
		public final static String CALL="{call";
		
		//jdbc Query
		public final static String SELECT="select";
		public final static String FROM="from";
		public final static String UPDATE="update";
		public final static String INSERT="insert";
		public final static String VALUES="values";
		public final static String SET="set";
		public final static String WHERE="where";
		public final static String DELETE="delete";


		
		public final static String JDBCSchemas="jdbcschemas";
		public final static String JDBCCatalogs="jdbccatalogs";
		public final static String JDBCColumns="jdbccolumns";
		public final static String JDBCIndexes="jdbcindexes";
		public final static String JDBCTABLES="jdbctables";
		
		
		
		public final static String TABLE_CAT="table_cat";
		public final static String TABLE_SCHEM="table_schem";
		public final static String TABLE_NAME="table_name";
		public final static String COLUMN_NAME="column_name";

		public static final String INT = "int";
		public final static String INTEGER = "integer";
		public final static String BIGINT = "bigint";
		public final static String SMALLINT = "smallint";
		public final static String CHAR = "char";
		public final static String CHARACTER = "character";
		public final static String DATE = "date";
		public final static String DATETIME="datetime";
		public static final String FLOAT = "float";
		public static final String BLOB="blob";
		/**
		 * Unlike the other type names, this one carries its size specifier.
		 */
		public final static String VARBINARY="varbinary(max)";

		
		public final static String NUMBER="number";
		public static final String NUMERIC="numeric";
		public static final String VARCHAR = "varchar";
		public static final String VARCHAR2= "varchar2";
		public static final String AS="AS";
		public static final String IS="IS";

		public static final String EXEC = "exec";
		public static final String PARAM = "param";
		public static final String BEGIN = "begin";
		public static final String END = "end";
		public final static String OR="or";
		public final static String IN = "IN";
		public final static String OUT = "OUT";
		/**
		 * This driver property name is case sensitive, and it is paired with FALSE as its value.
		 */
		public static final String SENDSTRINGPARAMETERSASUNICODE = "sendStringParametersAsUnicode";
		public static final String FALSE="false";
		
		public final static String TIMEOUT="Connection Timeout";
	

	public static final char NEW_LINE = '\n';
	public static final char SYMBOL_AT = '@';
	public static final char SPACE = ' ';
	public static final char COMMA = ',';
	public static final char OPEN_BRACKET = '(';
	public static final char CLOSE_BRACKET = ')';
	public static final char SINGLE_QUOTE = '\'';
	public static final char COLLAN = ':';
	public static final char SLASH = '/';
	public static final char EQUALS = '=';
	public static final char SEMI_COLLAN = ';';
	public static final char OPEN_CURLY_BRACE = '{';
	public static final char CLOSE_CURLY_BRACE = '}';
	// -----------------------------------------------------------
	// Statement return codes
	// -----------------------------------------------------------
	public static final short CPI_EXEC_SUCCESS = 0;
	public static final short CPI_EXEC_FAILIURE = 1;
	/**
	 * In a short, ~0 is -1 with all bits set, so the "false" value 1 is also nonzero. Compare
	 * against these exact constants, not against zero.
	 */
	public static final short CPI_INTERNAL_ERROR_TRUE = ~0;
	public static final short CPI_INTERNAL_ERROR_FALSE = 1;
	// Some data type sizes

	public static final int PACKET_SIZE_LENGTH = 4;
	/**
	 * PACKET_SIZE_LENGTH matches HEADER_SIZE at 4 bytes. With the 2 bytes of CALL_FUNC_LENGTH, the
	 * data of a packet starts at offset 6.
	 */
	public static final int CALL_FUNC_LENGTH =2; 
	public static final int SIZEOF_STATEMENTIDENTIFIER = 2; // no of bytes used
	// to store a
	// statement
	// identifier in the
	// packet
	public static final int SERVER_RESPONSE_IDENTIFIER = 2; // servier
	// response
	// identifire length
	// in packet
	public static final int SIZEOF_SQLRC = 2; // no of bytes used to send
	// return code
	public static final int SIZEOF_SQLSTATE = 5; // no of bytes used to send
	// sql state
	public static final int SIZEOF_SQLMSGLEN = 2; // no of bytes used to send
	// message length
	public static final int SIZEOF_SQLWARNING = 1; // no of bytes used to send
	// sql warning
	public static final int SIZEOF_SQLROWPROCESSED = 4; // no of bytes used to
	// send row
	// processed
	public static final int SIZEOF_CLIENT_INFO_PACKET = 6;
	public static final int SIZEOF_RETURNCODE = 2;
	public static final int SIZEOF_INTERNALERROR = 2;
	public static final int SIZEOF_BYTE = 1;
	

	public static final short RC_OK = 0;
	public static final short DEFAULT_REPLY = 1; // CPI Statement Return codes
	/**
	 * These error codes are kept below the short limit of 32767. A new code above that limit would
	 * not fit the field type.
	 */
	public static final short TIMEOUT_ERRORCODE=8243;
	public static final short JDBC_IO_ERROR=8244;
	public static final short JDBC_EXCEPTION=8245;
	public static final short JDBCSAM_ERROR=8246;
	public static final short JDBC_EXEC_ERROR=8247;
	public static final short ERROR_CODE_DEFAULT=8248;
	/**
	 * Driver for each supported Database
	 */
	public final static String DRIVER_CLASS_DB2 = "com.ibm.db2.jcc.DB2Driver";
	public final static String DRIVER_CLASS_ORACLE = "oracle.jdbc.driver.OracleDriver";
	public final static String DRIVER_CLASS_SQL = "net.sourceforge.jtds.jdbc.Driver";
	/**
	 * Drivers are named by class string, so a driver's jar only has to be present for the database
	 * actually in use. DRIVER_ERROR is the text for a missing jar.
	 */
	public final static String DRIVER_CLASS_MYSQL ="com.mysql.jdbc.Driver";	
	public final static String DRIVER_CLASS_PGRES="org.postgresql.Driver";
	public final static String DRIVER_CLASS_ZIM="zim.jdbc.ZJ_Driver";
	public static final String DRIVER_ERROR = "JDBC driver file is missing";
	
	/**
	 * Make the database name that should be included in the connection URL.
	 */
	public final static String DATABASENAME = "DatabaseName";
	/**
	 * Each prefix is followed by the host part of the URL. The Oracle thin prefix ends in ':' and
	 * not '//', so the remainder it needs has a different form.
	 */
	public final static String SUB_PROTOCOL_DB2= "jdbc:db2://";
	public final static String SUB_PROTOCOL_ORACLE= "jdbc:oracle:thin:";
	public final static String SUB_PROTOCOL_SQL= "jdbc:jtds:sqlserver://";
	public final static String SUB_PROTOCOL_MYSQL= "jdbc:mysql://";
	public final static String SUB_PROTOCOL_PGRES= "jdbc:postgresql://";
	public final static String SUB_PROTOCOL_ZIM ="jdbc:zim://";

	public final static String WINDOWS="Windows";
	/**
	 * This is the key of the standard Java system property that holds the name of the operating
	 * system. WINDOWS is compared against that property's value.
	 */
	public final static String OS_NAME="os.name";
	
	/**
	 * ERROR and SUCCESS are int results, separate from the short return codes RC_OK and
	 * CPI_EXEC_SUCCESS.
	 */
	public final static int ERROR=-1;
	public static final int SUCCESS = 0;
	public final static int TIMEOUT_PERIOD=60000;
	
	//version
	public final static int SAMVERSION=1;
}
