package org.veltelix.glk.elvira.report.locator;

import java.net.URL;

/**
 * {@code Locator} is a service
 * that performs a lookup of a URL
 * for a given ID.  
 *
 */
public interface Locator {
	/**
	 * Get the URL for this given identifier
	 * @param id the identifier to lookup.
	 * @return the URL for the given id or {@code null}
	 * if a URL does not exist or it cannot be found.
	 */
	URL getUrlFor(String id);
}
