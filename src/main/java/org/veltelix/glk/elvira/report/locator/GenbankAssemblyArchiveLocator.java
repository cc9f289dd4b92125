/*
 * Builds NCBI assembly archive browser URLs from a numeric assembly id.
 */
package org.veltelix.glk.elvira.report.locator;

import java.net.MalformedURLException;
import java.net.URL;

public class GenbankAssemblyArchiveLocator extends AbstractNumericLocator {
    
	private static final String NCBI_ASSEMBLY_ARCHIVE_URL_BASE = "http://www.ncbi.nlm.nih.gov/Traces/assembly/assmbrowser.cgi?ai=";
	private static final String NCBI_ASSEMPTY_ARCHIVE_URL_SUFFIX = "&m=main&s=browse";

	@Override
	protected URL createURLFor(int assemblyId) throws MalformedURLException {
		final StringBuilder result = new StringBuilder();
		result.append(NCBI_ASSEMBLY_ARCHIVE_URL_BASE);
		result.append(assemblyId);
		result.append(NCBI_ASSEMPTY_ARCHIVE_URL_SUFFIX);
		
		return new URL(result.toString());
	}



}
