/*
 * Holds one locator per link kind for a report. The four GenBank locators are fixed here, and each
 * subclass chooses the FASTA locator. The getters return the instances created at construction.
 */
package org.veltelix.glk.elvira.report.locator;

public abstract class AbstractElviraLocatorGroup implements LocatorGroup {

	Locator assemblyArchiveLocator = new GenbankAssemblyArchiveLocator();
	/**
	 * buildFastaLocator runs from this field initializer while the superclass is being
	 * constructed, before any subclass field is assigned, so an override must not depend on
	 * subclass instance state.
	 */
	Locator fastaLocator = buildFastaLocator();
	Locator nucleotideLocator =  new GenbankNucleotideLocator();
	Locator taxonomyLocator =new GenbankTaxonomyLocator();
	Locator traceArchiveLocater = new GenbankTraceArchiveLocator();
	
	protected abstract Locator buildFastaLocator();
	
	@Override
	public Locator getAssemblyArchiveLocator() {
		return assemblyArchiveLocator;
	}

	@Override
	public Locator getFastaLocator() {
		return fastaLocator;
	}

	@Override
	public Locator getNucleotideLocator() {
		return nucleotideLocator;
	}

	@Override
	public Locator getTaxonomyLocator() {
		return taxonomyLocator;
	}

	@Override
	public Locator getTraceArchiveLocater() {
		return traceArchiveLocater;
	}

}
