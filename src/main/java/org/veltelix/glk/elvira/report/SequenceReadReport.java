package org.veltelix.glk.elvira.report;

import java.util.Set;

import org.veltelix.glk.SequenceRead;

/**
 * <code>SequenceReadReport</code> is a Stub class for any Reports that require
 * just a list of {@link SequenceRead}s.
 *
 */
public class SequenceReadReport extends AbstractReport<SequenceRead>{

	public SequenceReadReport(){
		super();
	}
	/**
	 * Entries and description go unchanged to AbstractReport.
	 */
	public SequenceReadReport(Set<SequenceRead> entries,String description) {
		super(entries,description);
	}
}
