/*
 * Rewrites a CREATE PROCEDURE statement into the dialect of the connected database server.
 * parseStoredProcedure reads the procedure name into the given QueryManager and extracts the
 * parameter list with parseToken. It splits each parameter into mode, name and type words, then
 * picks one of four create methods by the server name held in ConnectionHolder. Each create method
 * builds a new header from those words, maps some types, and copies the procedure body from the
 * original text, reading the name back from the QueryManager.
 */
package com.quasalia.jdbc;

import com.quasalia.util.ConnectionHolder;

import java.util.ArrayList;

public class ProcedureManager {

	/**
	 * Built eagerly as the sole instance; the private constructor blocks other instances, and with
	 * no other fields the methods share no state between calls.
	 */
	private static final ProcedureManager procedureManager = new ProcedureManager();
	
	private ProcedureManager(){		
	}
	
	public static ProcedureManager getInstance()
	{
		return ProcedureManager.procedureManager;
	}
	
	/**
	 * Returns the index one past the character that follows the first whole-word match of token
	 * outside single quotes, or -1. A match must be preceded by a space and followed by a space or
	 * '('. For "CREATE PROCEDURE P1 (" searched from index 6 for "PROCEDURE", the match at 7 gives
	 * 7 + 9 + 1 = 17, where P1 begins.
	 */
	public int parseToken(String sqlStatement, int startIndex, String token)
	{
		boolean singleQuote = false;
		
		for(int index = startIndex; index < sqlStatement.length(); index++)
		{
			// Each quote flips the flag, so text between quotes is skipped and a doubled quote
			// leaves the flag as it was.
			if(sqlStatement.charAt(index) == '\'')
				singleQuote = !singleQuote;
			// if current char = first letter of a token &&
			// it is a whole word to the next space && its not in single quote &&
			// there is enough room for the token to be the string
			else if(sqlStatement.charAt(index) == token.charAt(0) && sqlStatement.charAt(index - 1) == ' '
					&& !singleQuote && sqlStatement.length() > index + token.length() + 1
					&& sqlStatement.regionMatches(index, token, 0, token.length()) 
					&& (sqlStatement.charAt(index+token.length()) == ' ' 
						|| sqlStatement.charAt(index+token.length()) == '('))
				return index + token.length() + 1;
		}
		return - 1;
	}
	
	/**
	 * Only "bigint" is matched ignoring case; the VARCHAR and INT prefixes must be upper case, and
	 * any other type comes back unchanged.
	 */
	public String getOracleDataTypeOf(String datatype)
	{
		StringBuilder oracleDatatype = new StringBuilder(datatype);
		
		if(oracleDatatype.toString().equalsIgnoreCase("bigint"))
		{
			return new StringBuilder("number(").append(String.valueOf(19)).append(')').toString();
		}
		if(oracleDatatype.toString().startsWith("VARCHAR("))
		{
			// Inserts the digit 2 before the parenthesis, turning "VARCHAR(20)" into
			// "VARCHAR2(20)".
			oracleDatatype.insert(7, 2);
		}
		else if(oracleDatatype.toString().startsWith("INTEGER(") || oracleDatatype.toString().startsWith("INT("))
		{
			return "int";
		}
		return oracleDatatype.toString();
	}
	
	/**
	 * Returns the rewritten statement, or null when the server name, compared ignoring case,
	 * matches none of the four dialects. A statement not starting with upper-case CREATE gets no
	 * name set and an empty parameter list.
	 */
	public String parseStoredProcedure(StringBuilder sqlStatement, QueryManager query)
	{
		String tempSqlStatement = sqlStatement.toString();
		int retVal = -1, index = 0;
		String procedureSyntax = null;
		String serverName = ConnectionHolder.getInstance().getServerName();
		StringBuilder tempString = new StringBuilder("");
	
		if(tempSqlStatement.startsWith("create".toUpperCase()))
		{
			// Scanning from 6 skips the word CREATE; the result is where the name begins, and the
			// name runs up to the next space.
			retVal = parseToken(tempSqlStatement, 6, "procedure".toUpperCase());
			
			for(index = retVal; tempSqlStatement.charAt(index) != ' '; index++)
				tempString.append(tempSqlStatement.charAt(index));
			query.setProcedureName(tempString.toString());
		}
		tempString = new StringBuilder("");	
		if(retVal > 0)
			retVal = parseToken(tempSqlStatement, retVal, "(");
		if(retVal > 0)
		{
			// Starting at retVal - 1 keeps the character after the parenthesis, and the copy runs
			// to the end of that line; the last seven characters of the line are then dropped.
			for(index = retVal - 1; tempSqlStatement.charAt(index) != '\n'; index++)
				tempString.append(tempSqlStatement.charAt(index));
			tempString.delete(tempString.length() - 7, tempString.length());
		}

		// Parameters are separated by a comma plus whitespace; text with no comma yields one
		// element, and empty text yields a single empty string.
		String[] arguments = tempString.toString().split(",\\s+");
		ArrayList<String[]> arrayOfArguments = new ArrayList<String[]>();
		String[] token;
		// A lone space left over means the parentheses held no parameters, and nothing left over
		// means the statement has no parameter list.
		if(!arguments[0].trim().isEmpty())
		{
			for(int arg = 0; arg < arguments.length; arg++)
			{
				// Each parameter splits on single spaces into mode, name and type, the order in
				// which the create methods read indexes 0, 1 and 2; two spaces in a row would give
				// an empty word and shift the later ones.
				token = arguments[arg].trim().split(" ");
				arrayOfArguments.add(token);
			}
		}
		if(serverName.equalsIgnoreCase("sqlserver"))
		{
			procedureSyntax = createSqlProcedure(arrayOfArguments, sqlStatement, query);
		}	
		else if(serverName.equalsIgnoreCase("oracle"))
		{
			procedureSyntax = createOracleProcedure(arrayOfArguments, sqlStatement, query);
		}
		else if(serverName.equalsIgnoreCase("mysql"))
		{
			procedureSyntax = createMySqlProcedure(arrayOfArguments, sqlStatement, query);
		}
		else if(serverName.equalsIgnoreCase("db2"))
		{
			procedureSyntax = createDb2Procedure(arrayOfArguments, sqlStatement, query);
		}
		return procedureSyntax;
	}
	
	public String createSqlProcedure(ArrayList<String[]> list, StringBuilder sqlStatement, QueryManager query)
	{
		String tempSqlStatement = sqlStatement.toString().toLowerCase();
		int indexOfSqlStatement=0;
		
		StringBuilder procedure = new StringBuilder(new StringBuilder("CREATE PROCEDURE ")
								.append(query.getProcedurename())
								.append('\n').toString());
		
	    if(list != null)
		{
			for(int index = 0; index < list.size(); index++)
			{
				if(index > 0)
				{	
					procedure.append(",\n");
				}	
				
				procedure.append(new StringBuilder(String.valueOf('@')).append(list.get(index)[1]).append(' ').toString());

				// INTEGER(...) and INT(...) become INT, date becomes datetime and blob becomes
				// varbinary(max); the date and blob checks ignore case.
				if(!list.get(index)[2].startsWith("INTEGER(") && !list.get(index)[2].startsWith("INT("))
				{	
					if(list.get(index)[2].equalsIgnoreCase("date"))
						procedure.append("datetime");
					else if(list.get(index)[2].equalsIgnoreCase("blob"))
						procedure.append("varbinary(max)");
					else	
						procedure.append(list.get(index)[2]);
				}	
				else
				{	
					procedure.append("INT");
				}	
				procedure.append(' ');

				if(!list.get(index)[0].equalsIgnoreCase("IN"))
					procedure.append(list.get(index)[0]);
			}	

			// The first newline of the statement locates the body copied below.
			while(tempSqlStatement.charAt(indexOfSqlStatement) != '\n')
				indexOfSqlStatement++;
			
			//Index is moved back 5 units
			
			procedure.append(new StringBuilder("\nAS\n")
					.append(sqlStatement.substring(indexOfSqlStatement-5, tempSqlStatement.length()))
					.toString());
			
			// Prefixes each parameter name found in the generated text with '@' where neither the
			// character before it nor the one just past it is part of a word. The range '@'..'Z'
			// includes '@', so an already prefixed name counts as preceded by a word character.
			for(int param = 0;param < list.size(); param++)
			{ 
				int indexN = 0 ; 
				for(int startIndex =0; startIndex < procedure.toString().length();startIndex++)
				{
					// Each replacement grows the text by one character, so the length and the text
					// are read again on every pass.
					indexN = procedure.indexOf(list.get(param)[1],startIndex);
					startIndex = indexN + 1;
					
					if(indexN < 0)
						break;
					
					int indexPast = indexN + list.get(param)[1].length();
					if(!(procedure.toString().charAt(indexN-1) >= '@' && procedure.toString().charAt(indexN-1) <= 'Z'
							|| procedure.toString().charAt(indexN-1) >= 'a' && procedure.toString().charAt(indexN-1) <= 'z') 
							&&
							!(procedure.toString().charAt(indexPast) >= 'A' && procedure.toString().charAt(indexPast) <= 'Z'
							|| procedure.toString().charAt(indexPast) >= 'a' && procedure.toString().charAt(indexPast) <= 'z'))
							
							{
						
						
								procedure.replace(indexN, indexN+list.get(param)[1].length(), 
								new StringBuilder("@").append(list.get(param)[1]).toString()
								);
								// The renamed name now starts at indexN + 1, so resuming at indexN
								// + 3 after the loop's increment moves past the start of this
								// occurrence.
								startIndex = indexN+2;
							}
					else
							
						startIndex = indexN + 1;
				}
			}
		}
		return procedure.toString();
	}
	
	/**
	 * Oracle form: "CREATE OR REPLACE PROCEDURE name (" with each parameter as "name mode type",
	 * the mode kept even when it is IN and the type converted by getOracleDataTypeOf, then ") AS"
	 * and the body.
	 */
	public String createOracleProcedure(ArrayList<String[]> list, StringBuilder sqlStatement, QueryManager query)
	{
		String tempSqlStatement = sqlStatement.toString().toLowerCase();
		int indexOfSqlStatement=0;
		
		StringBuilder procedure = new StringBuilder(new StringBuilder("CREATE OR REPLACE ")
								.append("procedure".toUpperCase()).append(' ')
								.append(query.getProcedurename()).append(' ')
								.append('(').toString());
		
	
		// A null list returns only the header ending in the open parenthesis; parseStoredProcedure
		// always passes a list, possibly empty.
		if(list != null)
		{
			for(int index = 0; index < list.size(); index++)
			{
				if(index > 0)
				{	
					procedure.append(", ");
				}	
				
				procedure.append(new StringBuilder(String.valueOf(list.get(index)[1])).append(' ').toString());

				procedure.append(list.get(index)[0]);
				procedure.append(' ');
				procedure.append(getOracleDataTypeOf(list.get(index)[2]));
			}	
			while(tempSqlStatement.charAt(indexOfSqlStatement) != '\n')
				indexOfSqlStatement++;
			
			procedure.append(")");
			
			//Index is moved back 5 units
			procedure.append(new StringBuilder(" AS\n")
					.append(sqlStatement.substring(indexOfSqlStatement-5, tempSqlStatement.length()))
					.toString());
		}	
		
		return procedure.toString();
	}
	
	/**
	 * MySQL form: each parameter as "mode name type" with INTEGER(...) and INT(...) shortened to
	 * INT, then the closing parenthesis, a newline and the body, with no AS keyword.
	 */
	public String createMySqlProcedure(ArrayList<String[]> list, StringBuilder sqlStatement, QueryManager query)
	{
		String tempSqlStatement = sqlStatement.toString().toLowerCase();
		int indexOfSqlStatement=0;
		
		StringBuilder procedure = new StringBuilder(new StringBuilder("create".toUpperCase()).append(' ')
								.append("procedure".toUpperCase()).append(' ')
								.append(query.getProcedurename()).append(' ')
								.append('(').toString());
		
	
		if(list != null)
		{
			for(int index = 0; index < list.size(); index++)
			{
				if(index > 0)
				{	
					procedure.append(", ");
				}	
				
				procedure.append(list.get(index)[0]);
				procedure.append(' ');
				procedure.append(new StringBuilder(String.valueOf(list.get(index)[1])).append(' ').toString());

				if(!list.get(index)[2].startsWith("INTEGER(") && !list.get(index)[2].startsWith("INT("))
				{	
					procedure.append(list.get(index)[2]);
				}	
				else
				{	
					procedure.append("INT");
				}	
			}	
			while(tempSqlStatement.charAt(indexOfSqlStatement) != '\n')
				indexOfSqlStatement++;
			
			procedure.append(")");
			procedure.append(new StringBuilder(String.valueOf('\n')).append(sqlStatement.substring(indexOfSqlStatement-5,tempSqlStatement.length())).toString());
		}	
		
		return procedure.toString();
	}
	
	/**
	 * DB2 form: same parameter layout as MySQL, then "LANGUAGE SQL" on a line of its own
	 * followed by the body.
	 */
	public String createDb2Procedure(ArrayList<String[]> list, StringBuilder sqlStatement, QueryManager query)
	{
		String tempSqlStatement = sqlStatement.toString().toLowerCase();
		int indexOfSqlStatement=0;
		
		StringBuilder procedure = new StringBuilder(new StringBuilder("create".toUpperCase()).append(' ')
								.append("procedure".toUpperCase()).append(' ')
								.append(query.getProcedurename()).append(' ')
								.append('(').toString());
		
	
		if(list != null)
		{
			for(int index = 0; index < list.size(); index++)
			{
				if(index > 0)
				{	
					procedure.append(", ");
				}	
				
				procedure.append(list.get(index)[0]);
				procedure.append(' ');
				procedure.append(new StringBuilder(String.valueOf(list.get(index)[1])).append(' ').toString());

				if(!list.get(index)[2].startsWith("INTEGER(") && !list.get(index)[2].startsWith("INT("))
				{	
					procedure.append(list.get(index)[2]);
				}	
				else
				{	
					procedure.append("INT");
				}	
			}	
			// Same body search as the other dialects: the copy starts five characters before the
			// first newline.
			while(tempSqlStatement.charAt(indexOfSqlStatement) != '\n')
				indexOfSqlStatement++;
			
			procedure.append(")");
			
			//Index is moved back 5 units
			procedure.append(new StringBuilder("\nLANGUAGE SQL\n")
					.append(sqlStatement.substring(indexOfSqlStatement-5, tempSqlStatement.length()))
					.toString());
		}	
		
		return procedure.toString();
	}
}
