/*
 * Default EUIDService; wraps a static library call's id in an EUID.
 */
package org.veltelix.glk.hibernate;

import org.veltelix.glk.EUID;

public class EUIDServer implements EUIDService{

	@Override
	public EUID generateEuid() throws Exception {		
		return new EUID(org.tigr.utils.EUIDService.getEUID());
	}

	
	
}
