/*
 * Locator group whose FASTA URLs use the "infl_b_virus" subdirectory.
 */
package org.veltelix.glk.elvira.report.locator;

public class FluBLocatorGroup extends AbstractElviraLocatorGroup {

	@Override
	protected Locator buildFastaLocator() {
		return new TigrFluBFastaLocator();
	}

}
