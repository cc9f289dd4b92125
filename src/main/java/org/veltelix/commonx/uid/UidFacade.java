package org.veltelix.commonx.uid;

/**
 * {@code UidFacade} creates unique IDs.
 *
 */
public interface UidFacade{
	
	/**
	 * Get a unique Id.  Implementation dependent.
	 * @return a long representing a unique ID, obtained
	 * via implementation dependent methods.
	 */
	long  getUniqueId() throws UidFacadeException;

}
