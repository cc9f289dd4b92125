/*
 * Holds the one static EUIDService used by EUIDGenerator, defaulting to EUIDServer; replacing it
 * affects every later generate call.
 */
package org.veltelix.glk.hibernate;

public final class EUIDServiceManager {

	private EUIDServiceManager(){}
	
	private static EUIDService uidService = new EUIDServer();

	public static EUIDService getUidService() {
		return uidService;
	}

	public static void setUidService(EUIDService uidService) {
		EUIDServiceManager.uidService = uidService;
	}
	
	
}
