/*
 * Base for locators that clean up the id first, so subclasses only ever receive trimmed, non-empty
 * ids.
 */
package org.veltelix.glk.elvira.report.locator;

import java.net.MalformedURLException;
import java.net.URL;

public abstract class AbstractLocator implements Locator {

	/**
	 * A null, empty or whitespace-only id, or one whose URL is malformed, yields null instead of
	 * an exception; for example "  12 " reaches createURLFor as "12".
	 */
	protected URL handleURLgeneration(String id) {
		if(id == null){
			return null;
		}
		final String trimmedId = id.trim();
		if (trimmedId.isEmpty()) {
			return null;
		}
		try {
			return createURLFor(trimmedId);
		} catch (MalformedURLException e) {
			return null;
		}
	}
	
	protected abstract URL createURLFor(String id) throws MalformedURLException;

	@Override
	public URL getUrlFor(String id) {
		return handleURLgeneration(id);
	}

}
