/*
 * Returns each id straight from EUIDService.getEUID, with no caching or checks.
 */
package org.veltelix.commonx.uid;

import org.tigr.utils.EUIDService;

/**
 * Hands out unique ids from the EUID service.
 */
public class EuidUidFacade implements UidFacade {

	@Override
	public long getUniqueId() throws UidFacadeException {
		return EUIDService.getEUID();
	}
}
