/*
 * Locator group whose FASTA lookups always return null.
 */
package org.veltelix.glk.elvira.report.locator;

public class CoronavirusLocatorGroup extends AbstractElviraLocatorGroup {

	@Override
	protected Locator buildFastaLocator() {
		return new NullLocator();
	}

}
