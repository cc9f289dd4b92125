/*
 * Locator that returns null for every id, so report cells that use it stay empty.
 */
package org.veltelix.glk.elvira.report.locator;

import java.net.URL;

public final class NullLocator implements Locator{

	@Override
	public URL getUrlFor(String blindedNumber) {
		return null;
	}

}
