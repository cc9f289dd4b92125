/*
 * Chooses the "infl_a_virus" subdirectory for FASTA URLs built by the base class.
 */
package org.veltelix.glk.elvira.report.locator;

public class TigrFluAFastaLocator extends AbstractTigrFluFastaLocator {
	private static final String SUBDIR = "infl_a_virus";

	@Override
	public String getSubDirectory() {
		return SUBDIR;
	}

}
