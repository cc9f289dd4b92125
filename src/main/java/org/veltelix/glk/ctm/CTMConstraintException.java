/*
 * Unchecked exception holding a message and, through the second constructor, the cause that
 * triggered it.
 */
package org.veltelix.glk.ctm;

public class CTMConstraintException extends RuntimeException{

	private static final long serialVersionUID = 7253704453628357677L;

	public CTMConstraintException(String message){
		super(message);
	}

	public CTMConstraintException(String message, Throwable t){
		super(message, t);
	}
}
