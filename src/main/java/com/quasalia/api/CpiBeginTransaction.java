package com.quasalia.api;

import java.io.IOException;

/**
 * The <code> CpiBeginTransaction </code> class implements the functionality of
 * the api CpiBeginTransaction defined in the client application. This api is
 * used to begin the transaction.
 *
 *
 */
public class CpiBeginTransaction {
    /**
	 * The response buffer associated with this object.
	 */
	private byte[] responseBuffer = null;

	/**
	 * Constructor for CpiBeginTransaction.
	 * 
	 */
	public CpiBeginTransaction() {

	}

	/**
	 * Executes the functionality of the api CpiBeginTransaction defined in the
	 * client application.
	 * 
	 * 
	 * @throws IOException
	 */
	public boolean execute() throws IOException {
		// Always succeeds without touching the connection, and the response buffer stays null.
		// Postgres and Oracle connections already run with auto-commit off from CpiConnect.
		return true;
	}

	/**
	 * Returns the response buffer.
	 * 
	 * @return the response buffer
	 */
	public byte[] getResponseBuffer() {
		return responseBuffer;
	}
}
