/*
 * Source of new EUID values; implementations may throw any exception.
 */
package org.veltelix.glk.hibernate;

import org.veltelix.glk.EUID;

public interface EUIDService {


	public abstract EUID generateEuid() throws Exception;


}
