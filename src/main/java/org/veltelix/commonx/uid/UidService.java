/*
 * Static access point that delegates unique-ID requests to a replaceable UidFacade, initially an
 * EuidUidFacade; setInstance swaps it for all later calls.
 */
package org.veltelix.commonx.uid;

public final class UidService {

	private static UidFacade INSTANCE = new EuidUidFacade();
	
	public static long getUniqueId() throws UidFacadeException{
		return INSTANCE.getUniqueId();
	}

	public static UidFacade getInstance() {
		return INSTANCE;
	}

	public static void setInstance(UidFacade uidFacade) {
		INSTANCE = uidFacade;
		
	}
	
	
}
