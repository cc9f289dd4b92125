/*
 * Builds FASTA file URLs on an FTP server, with the directory supplied by each subclass.
 */
package org.veltelix.glk.elvira.report.locator;

import java.net.MalformedURLException;
import java.net.URL;

public abstract class AbstractTigrFluFastaLocator extends AbstractLocator {

	private static final String FASTA_SUFFIX = ".fasta";

	private static final String TIGR_PRIVATE_FTP_URL_BASE = "ftp://ftp.seqdata.example/private/";
	
	private static final String SLASH ="/";
	
	public abstract String getSubDirectory();
	
	@Override
	protected URL createURLFor(String blindedNumber) throws MalformedURLException {
		final StringBuilder result = new StringBuilder();
		result.append(TIGR_PRIVATE_FTP_URL_BASE);
		result.append(getSubDirectory());	
		result.append(SLASH);
		result.append(blindedNumber);	
		result.append(FASTA_SUFFIX);
	
		return new URL(result.toString());
	}
	

}
