package org.veltelix.glk;

/**
 * An interface to define methods for objects
 * that are located on assemblies and have
 * start and end coordinates.
 *
 */
public interface Coordinated {
	
	/**
	 * Get the start coordinate of this object; can be {@code null} 
	 * if not known.
	 * @return the start coordinate of this object.
	 */
	Long getStartCoordinate();
	
	/**
	 * Get the end coordinate of this object; can be {@code null} 
	 * if not known.
	 * @return the end coordinate of this object.
	 */
	Long getEndCoordinate();

}
