package org.veltelix.glk;

import java.util.Comparator;
import java.util.Set;

/**
 * S is the source type for copyAttributes, A is the attribute type, and T is the key that names an
 * attribute.
 */
public interface Attributable<S,A,T  > {
	/**
	 * @param name name of the attribute value to fetch (cannot be {@code null} or empty).
	 * @return true if this {@link Attributable} object has an attribute with the given name,
	 * false otherwise.
	 */
	boolean hasAttribute(T name);
	/**
	 * Get the attribute with the given name.
	 * @param name name of the attribute value to fetch (cannot be {@code null} or empty).
	 * @return the attribute with the given name, or null if there is no such attribute.
	 */
	A getAttribute(T name);
	
	/**
	 * Get all attributes that are connected to this object.
	 * @return a {@link Set} of all attributes
	 * connected to this object.
	 */
	Set<A> getAllAttributes();
	
	/**
	 * Get all attributes that are connected to
	 * this object and are sorted by the order in the given {@link Comparator}.
	 * @param orderBy the {@link Comparator} used to determine the ordering of the {@link Set}.
	 * If {@code null} is passed in, this method behaves like it has no arguments
	 * and falls back on the natural ordering is the Set implementation has one.
	 * @return a {@link Set} of all attributes
	 * connected to this object.
	 */
	Set<A> getAllAttributes(Comparator<A> orderBy);
	
	void setAttribute(T name,String value);

	void clearAttribute(T attributeType);
	
	void clearAllAttributes() ;
	
	/**
	 * Attempts to copy all the Attributes from source to
	 * this Attributable entity; if any attributes already exist
	 * for this entity then those values will be overwritten.
	 */ 
	void copyAttributes(S source);
	
	

}
