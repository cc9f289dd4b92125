/*
 * Maps CTM status names to report bins. getClosureReportStatusFor sends three submission-stage
 * names to FINISHED and passes the rest to getStatusBinFor, which tries each bin's regular
 * expressions in declaration order and falls back to IN_PROGRESS.
 */
package org.veltelix.glk.ctm.status;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum FluStatusBin{
	IN_PROGRESS("In Progress", Collections.<String>emptyList()),
	/**
	 * Patterns are applied with String.matches, so each must match the whole name; .*Hold.*
	 * catches any name that contains Hold.
	 */
	HOLD("On Hold", Arrays.asList(".*Hold.*","Rejected","R&D","Deprecated","Coinfection/Mixed")),
	PUBLISHED("Published", Arrays.asList("Published")),
	FINISHED("Finished", Collections.<String>emptyList());
	
	private List<String> statusNames;
	private String displayName;
	FluStatusBin(String displayName, List<String> statusNames){
		this.statusNames = statusNames;
		this.displayName = displayName;
	}
	
	private List<String> getStatusNames(){
		return statusNames;
	}
	
	@Override
	public String toString() {
		return displayName;
	}
	
	static FluStatusBin getClosureReportStatusFor(String statusName){
		if(statusName.equals("Validation") || statusName.equals("Submitted") || statusName.equals("Submitted to Genbank")){
			return FINISHED;
		}
		return getStatusBinFor(statusName);
	}
	
	static FluStatusBin getStatusBinFor(String statusName){
		for(FluStatusBin statusBin : values()){
			for(String status :statusBin.getStatusNames()){
				if(statusName.matches(status)){
					return statusBin;
				}
			}
		}
		return IN_PROGRESS;
	}

	/**
	 * Bins that get columns in the closure report, in column order; HOLD is not among them.
	 */
	static List<FluStatusBin> getClosureSortOrder(){
		return Arrays.asList(FINISHED, IN_PROGRESS,PUBLISHED);
	}
	static List<FluStatusBin> getSortOrder(){
		return Arrays.asList(IN_PROGRESS,PUBLISHED);
	}
	
}
