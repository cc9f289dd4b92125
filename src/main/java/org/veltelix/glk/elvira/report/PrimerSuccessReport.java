/*
 * Report whose entries are primer successes, with no behavior beyond the base report.
 */
package org.veltelix.glk.elvira.report;

import java.util.Set;

import org.veltelix.glk.elvira.PrimerSuccess;

public class PrimerSuccessReport extends AbstractReport<PrimerSuccess> {

	public PrimerSuccessReport(){super();}
	public PrimerSuccessReport(Set<PrimerSuccess> entries, String description){
		super(entries, description);
	}

}
