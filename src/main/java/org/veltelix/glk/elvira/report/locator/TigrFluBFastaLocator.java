/*
 * Chooses the "infl_b_virus" subdirectory for FASTA URLs built by the base class.
 */
package org.veltelix.glk.elvira.report.locator;

public class TigrFluBFastaLocator extends AbstractTigrFluFastaLocator {
	private static final String SUBDIR = "infl_b_virus";

	@Override
	public String getSubDirectory() {
		return SUBDIR;
	}

}
