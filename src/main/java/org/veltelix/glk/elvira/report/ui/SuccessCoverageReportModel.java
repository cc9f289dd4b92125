/*
 * Holds the data for one report: a success coverage map, a success tiling and a description. The
 * setters swap references without firing events, so a SuccessCoverageReportController built on
 * this model does not redraw its images after a change.
 */
package org.veltelix.glk.elvira.report.ui;

import org.veltelix.glk.Coordinated;
import org.veltelix.glk.elvira.report.SuccessCoverageMap;
import org.veltelix.glk.elvira.report.SuccessTiling;

public class SuccessCoverageReportModel <T extends Coordinated>{
	private SuccessCoverageMap successCoverageMap;
	
	private SuccessTiling successTiling;
	/**
	 * Has no setter, so it keeps the value given to the constructor.
	 */
	private String description;
	
		
	public SuccessCoverageReportModel(SuccessCoverageMap successCoverageMap, SuccessTiling successTiling, String description)
	{
		this.successCoverageMap = successCoverageMap;
		this.successTiling = successTiling;
		this.description = description;
	}
	/**
	 * @return the coverageMap
	 */
	public SuccessCoverageMap getSuccessCoverageMap() {
		return successCoverageMap;
	}
	/**
	 * @param coverageMap the coverageMap to set
	 */
	public void setSuccessCoverageMap(SuccessCoverageMap coverageMap) {
		successCoverageMap = coverageMap;
	}
	/**
	 * @return the coordinatedSuccessTiling
	 */
	public SuccessTiling getSuccessTiling() {
		return successTiling;
	}
	/**
	 * @param coordinatedSuccessTiling the coordinatedSuccessTiling to set
	 */
	public void setSuccessTiling(SuccessTiling coordinatedSuccessTiling) {
		successTiling = coordinatedSuccessTiling;
	}
	
	public String getDescription(){
		return description;
	}
	
}
