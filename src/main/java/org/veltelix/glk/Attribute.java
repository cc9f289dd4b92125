/*
 * Declares an attribute with a readable and settable string value and a type.
 */
package org.veltelix.glk;

public interface Attribute<S,T> {
	
	public String getValue();
	public void setValue(String value);
	
	public T getType();

}
