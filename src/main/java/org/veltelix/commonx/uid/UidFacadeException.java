/*
 * Checked exception signalling that a unique ID could not be obtained, with an optional cause.
 */
package org.veltelix.commonx.uid;

public class UidFacadeException extends Exception{

	private static final long serialVersionUID = 3161480320572275864L;

	public UidFacadeException(String message) {
		super(message);
	}

	public UidFacadeException(String message, Throwable cause) {
		super(message, cause);
	}
	

}
