/*
 * Answers a connection-status check. execute encodes either an OK code or the error recorded by
 * setConnectionStatus into the buffer that getResponseBuffer returns. Status starts as available,
 * so execute without a prior setConnectionStatus reports OK.
 */
package com.quasalia.api;

import com.quasalia.util.Definition;
import com.quasalia.util.SamUtils;

import java.io.IOException;

/**
 * The <code> CpiAcknowledge </code> class implements the functionality to
 * check the connection status
 * 
 * 
 */

public class CpiAcknowledge {

	/**
	 * The response buffer associated with this object.
	 */

	private byte[] responseBuffer = null;

	private boolean conAvbl = true;

	private String errorMessage = null;

	private int errorCode;

	public CpiAcknowledge() {

	}

	public boolean execute() {
		try {

			if (conAvbl) {

				responseBuffer = SamUtils.createRespCode(Definition.RC_OK, 0, "", "");
				return true;

			} else {

				responseBuffer = SamUtils.createRespCode((short) errorCode, 0, errorMessage, "");
				return false;
			}

		} catch (IOException io) {

		}

		// Reached only when encoding throws IOException, and the buffer then keeps its previous
		// value.
		return false;

	}

	public void setConnectionStatus(boolean conAvbl, int errorCode, String errorMessage) {

		this.conAvbl = conAvbl;

		// A zero code becomes 4444, so a failure response does not carry code 0.
		if (errorCode == 0) this.errorCode = 4444;
		else this.errorCode = errorCode;

		this.errorMessage = errorMessage;

	}

	public byte[] getResponseBuffer() {
		return responseBuffer;
	}

}
