/*
 * Checked exception the decoders throw, with a message naming the bad length or digits.
 */
package org.veltelix.glk.encoders;

/**
 * Thrown when encoded text cannot be decoded.
 */
public class IllegalEncodedValueException extends Exception {

	private static final long serialVersionUID = 1L;

	public IllegalEncodedValueException(String message) {
		super(message);
	}
}
