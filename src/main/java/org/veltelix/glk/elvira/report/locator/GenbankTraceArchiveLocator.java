/*
 * Builds the trace archive query URL for a species code by appending the encoded query to a fixed
 * retrieve address.
 */
package org.veltelix.glk.elvira.report.locator;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Links a species code to the NCBI Trace Archive query for the traces with that species code.
 */
public class GenbankTraceArchiveLocator extends AbstractLocator {

	private static final String NCBI_TRACE_ARCHIVE_URL_BASE = "http://www.ncbi.nlm.nih.gov/Traces/trace.cgi?cmd=retrieve&val=";

	@Override
	protected URL createURLFor(String speciesCode) throws MalformedURLException {
		final StringBuilder result = new StringBuilder();
		result.append(NCBI_TRACE_ARCHIVE_URL_BASE);
		try {
			// The whole query is percent-encoded, quotes included; species code ABC gives
			// SPECIES_CODE%3D%22ABC%22 after the base.
			result.append(URLEncoder.encode("SPECIES_CODE=\"" + speciesCode + "\"", "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
		return new URL(result.toString());
	}

}
