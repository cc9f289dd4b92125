/*
 * Checked exception with a message, constructible only within this package.
 */
package org.veltelix.glk.ctm.status.viralsequencingreport;

public class ValidationException extends Exception {

	ValidationException(String message){
		super(message);
	}
}
