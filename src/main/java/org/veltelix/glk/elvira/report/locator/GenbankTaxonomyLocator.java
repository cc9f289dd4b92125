/*
 * Builds NCBI taxonomy browser URLs from a numeric taxon id.
 */
package org.veltelix.glk.elvira.report.locator;

import java.net.MalformedURLException;
import java.net.URL;

public class GenbankTaxonomyLocator extends AbstractNumericLocator {

	private static final String NCBI_TAXONOMY_URL_BASE = "http://www.ncbi.nlm.nih.gov/Taxonomy/Browser/wwwtax.cgi?id=";

	@Override
	protected URL createURLFor(int taxonId) throws MalformedURLException {
		final StringBuilder result = new StringBuilder();
		result.append(NCBI_TAXONOMY_URL_BASE);
		result.append(taxonId);
	
		return new URL(result.toString());	
	}

}
