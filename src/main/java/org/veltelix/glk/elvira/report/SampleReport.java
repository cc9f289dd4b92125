package org.veltelix.glk.elvira.report;

import java.util.Set;

import org.veltelix.glk.elvira.SampleExtent;

/**
 * <code>SampleReport</code> is a Stub class for any Reports that require
 * just a list of {@link SampleExtent}s.
 *
 */
public class SampleReport extends AbstractReport<SampleExtent>{

	public SampleReport(){
		super();
	}

	/**
	 * Entries and description go unchanged to AbstractReport.
	 */
	public SampleReport(Set<SampleExtent> entries,String description) {
		super(entries,description);
	}
}
