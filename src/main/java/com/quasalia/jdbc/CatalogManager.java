package com.quasalia.jdbc;

import java.util.ArrayList;

/**
 * Recognises statements that query jdbc catalog pseudo-tables and keeps the table name and any
 * "=!" parameter names until resetCatalog.
 */
public class CatalogManager {
	
	//JDBC indexes catalog
	private boolean isJDBCIndexes;

	private String catalogFunction;
	
	private boolean isCatalog;
	
	private ArrayList<String> inputParam;
	
	/**
	 * resetCatalog must run first. It creates the parameter list, and isCatalog is never cleared
	 * here, so a true left from an earlier statement would be returned again.
	 */
	public boolean processForCatalogFunction(String tempSqlStatement)
	{
		String token;
		int retVal = -1;
		
		//Check 1st for jdbc, otherwise no need to parse further
		if( !tempSqlStatement.contains("jdbc"))
		{
			return false;
		}
		
		//JDBCSchemas
		token = "select";
		// Search starts after the length of "select". The first table name matched wins, in the
		// order tested here.
		retVal = parseToken(tempSqlStatement, token.length(), "jdbcschemas");
	    if (retVal > 0)
		{
	    	catalogFunction = "jdbcschemas";
			isCatalog = true;
			return isCatalog;
		}
	    
	    //JDBCCatalogs
	    token = "select";
		retVal = parseToken(tempSqlStatement, token.length(), "jdbccatalogs");
	    if (retVal > 0)
		{
	    	catalogFunction = "jdbccatalogs";
			isCatalog = true;
			return isCatalog;
		}
	    
	    //JDBCColumns
	    token = "select";
		retVal = parseToken(tempSqlStatement, token.length(), "jdbccolumns");
	    if (retVal > 0)
		{
	    	catalogFunction = "jdbccolumns";
			isCatalog = true;
			token = "select";
			//Check if the token have input parameter (where)
			retVal = parseToken(tempSqlStatement, token.length(), "where");
		    if (retVal > 0)
		    {
		    	parseInputParmeters(tempSqlStatement, retVal);
		    }
	    	return isCatalog;
		}
	    
	    //JDBCindexes
	    token = "select";
		retVal = parseToken(tempSqlStatement, token.length(), "jdbcindexes");
	    if (retVal > 0)
		{
	    	catalogFunction = "jdbcindexes";
			isCatalog = true;
			token = "select";
			//Check if the token have input parameter (where)
			retVal = parseToken(tempSqlStatement, token.length(), "where");
		    if (retVal > 0)
		    {
		    	parseInputParmeters(tempSqlStatement, retVal);
		    	// Only jdbcindexes with a where clause sets this flag.
		    	isJDBCIndexes = true;
		    }
	    	return isCatalog;
		}
	    
	    //JDBCTables	    	    
	    token = "select";
		retVal = parseToken(tempSqlStatement, token.length(), "jdbctables");
	    if (retVal > 0)
		{
	    	catalogFunction = "jdbctables";
			isCatalog = true;
			token = "select";
			//Check if the token have input parameter (where)
			retVal = parseToken(tempSqlStatement, token.length(), "where");
		    if (retVal > 0)
		    {
		    	parseInputParmeters(tempSqlStatement, retVal);
		    }
	    	return isCatalog;
		}
	    
		return isCatalog;
	}
	
	/****************************************************
	 * UtilityParser 
	 *  Parse the statement looking for a token in the statement.  
	 *  Ignore the token found inside quotes.
	 * Parameters:
	 * 	sqlStatement -  the statement passed
	 *  startIndex - start index to start parsing the sqlStatement
	 *  token - the token that needs to be looked for. 
	 * Return value
	 *  -1 if the token is not found 
	 *  > 0  index just past the token and its following character,
	 *       or the statement length when the token ends the statement
	 *
	 * ****************************************************/
	private int parseToken(String sqlStatement, int startIndex, String token)
	{
		boolean inQuote = false;
		int lenStmt = sqlStatement.length();
		// startIndex must be at least 1, since the character before each candidate is read.
		for (int i = startIndex; i < lenStmt; i++)
		{
			if(sqlStatement.charAt(i) == '\'')
			{
				inQuote = !inQuote;
				continue;
			}
			
			// A match needs a space before it, must lie outside single quotes, and needs a space,
			// '(' or the statement end after it. In "select jdbcschemas" the token starts at 7 and
			// ends at 18, the statement length, so 18 is returned.
			if(sqlStatement.charAt(i) == token.charAt(0) && sqlStatement.charAt(i-1) == ' ' && !inQuote)
			{
				if(sqlStatement.length() == (i+token.length()))
				{
					if(sqlStatement.regionMatches(i, token, 0, token.length()))
					{
						return sqlStatement.length();
					}
				}
				else if(sqlStatement.length() > (i+token.length()+1))
				{					
					if(sqlStatement.regionMatches(i, token, 0, token.length()))
					{					
						if(sqlStatement.charAt(i+token.length()) == ' ' ||  sqlStatement.charAt(i+token.length()) == '(')
						{
							return i+token.length()+1  ;  
						}
					}
				}
			}
		}
		return -1;	
	}
	
	private void parseInputParmeters(String sqlStatement, int startIndex)
	{
		String tempSqlStatement = "";
		
		// A where that ends the statement names no parameters.
		if(startIndex >= sqlStatement.length())
			return;
		if(sqlStatement.charAt(startIndex) == '(' || sqlStatement.charAt(startIndex) == ' ') 
		{
			if(sqlStatement.charAt(sqlStatement.length() - 1) == ')')
			{
				tempSqlStatement =  sqlStatement.substring(startIndex+1, sqlStatement.length() -1);
			}
			else
			{
				tempSqlStatement = sqlStatement.substring(startIndex, sqlStatement.length());
			}
		}
		else
		{
			tempSqlStatement = sqlStatement.substring(startIndex, sqlStatement.length());
		}
		
		// Words are lowercased, and each of the form name=!X, with X one character, adds name.
		// "owner=!1" loses its last character to give "owner=!", which ends in "=!", so its first
		// five characters, "owner", are added.
		// Trimmed first, so spaces before the first word yield no empty word.
		String[] param = tempSqlStatement.trim().toLowerCase().split("\\s+");
		for(int i = 0; i < param.length; i++)
		{
			String temp = param[i].substring(0,  param[i].length()-1);
			if(temp.endsWith("=!"))
				inputParam.add(param[i].trim().substring(0,  param[i].length()-3));
		}	
	}
	
	public void resetCatalog()
	{
		catalogFunction = null;
		isCatalog = false;
		isJDBCIndexes = false;
		inputParam = null;
		// A new list rather than clear(), so a list returned earlier by getInputparameters keeps
		// its contents.
		inputParam = new ArrayList<String>();
	}
	
	public boolean IscatalogFunction()
	{
		return isCatalog;
	}
	
	public boolean IsJDBCIndexes()
	{
		return isJDBCIndexes;
	}
	
	public String getCatalogFunction()
	{
		return catalogFunction;
	}
	
	public ArrayList<String> getInputparameters()
	{
		// Returns the live list, which parseInputParmeters keeps appending to until the next
		// resetCatalog.
		return inputParam;
	}
}
