/*
 * Gathers the five locators from which a sample report builds its assembly archive, FASTA,
 * nucleotide, taxonomy and trace archive links.
 */
package org.veltelix.glk.elvira.report.locator;

/**
 * {@code LocatorGroup} is the set of {@link Locator}s a sample report uses for its links.
 */
public interface LocatorGroup {

	Locator getAssemblyArchiveLocator();

	Locator getFastaLocator();

	Locator getNucleotideLocator();

	Locator getTaxonomyLocator();

	Locator getTraceArchiveLocater();
}
