/*
 * Locator group whose FASTA URLs use the "infl_a_virus" subdirectory.
 */
package org.veltelix.glk.elvira.report.locator;

public class FluALocatorGroup extends AbstractElviraLocatorGroup {

	@Override
	protected Locator buildFastaLocator() {
		return new TigrFluAFastaLocator();
	}

}
