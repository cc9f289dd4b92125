/*
 * Builds NCBI nucleotide search URLs for a numeric taxon id.
 */
package org.veltelix.glk.elvira.report.locator;

import java.net.MalformedURLException;
import java.net.URL;

public class GenbankNucleotideLocator extends AbstractNumericLocator {

	private static final String GENBANK_URL_BASE = "http://www.ncbi.nlm.nih.gov/entrez/query.fcgi?db=Nucleotide&cmd=Search&dopt=DocSum&term=txid";
	private static final String GENBANK_URL_SUFFIX = "[Organism:noexp]";
	
	@Override
	protected URL createURLFor(int taxonId) throws MalformedURLException {
		final StringBuilder result = new StringBuilder();
		result.append(GENBANK_URL_BASE);
		result.append(taxonId);
		result.append(GENBANK_URL_SUFFIX);

		return new URL(result.toString());
	}



}
