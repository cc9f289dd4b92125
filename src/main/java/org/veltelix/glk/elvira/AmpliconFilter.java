package org.veltelix.glk.elvira;

/**
 * <code>AmpliconFilter</code> is used to filter which
 * amplicon's will be included in a certain traversal
 *
 */
public interface AmpliconFilter {
	 /**
	  * Returns true to keep the amplicon in the traversal.
	  */
	 boolean accept(AmpliconExtent AmpliconExtent);
}
