/*
 * Tracks how often sequencing of one amplicon succeeded, keeping forward and reverse reads in
 * separate counters and reporting combined counts, a success rate and an average quality. It also
 * carries the amplicon extents it covers, a name that serves as its description and identity, and
 * start and end coordinates fixed at construction.
 */
package org.veltelix.glk.elvira.report;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.veltelix.glk.elvira.AmpliconExtent;

public class AmpliconSuccess implements CoordinatedSuccess, DirectedSuccess{
	/**
	 * Own copy of the given extents, kept mutable so that more extents with the same name can be
	 * appended through getAmplicons.
	 */
	private List<AmpliconExtent> amplicons;
	private String name;
	private Success forwardSuccess, reverseSuccess;
	private Long startCoordinate, endCoordinate;
	 /**
	  * Qualities are added one at a time and averaged on demand by getAvgQuality.
	  */
	 List<Double> avgQualities;

	public AmpliconSuccess(AmpliconExtent ampliconExtent){
		this(ampliconExtent, new DefaultSuccess(), new DefaultSuccess());
	}
	public AmpliconSuccess(AmpliconExtent ampliconExtent, Success forwardSuccess, Success reverseSuccess){
		// The extent's description becomes the name, and its coordinates become this success's
		// coordinates.
		this(Arrays.asList(ampliconExtent),forwardSuccess,reverseSuccess, ampliconExtent.getDescription(), ampliconExtent.getStartCoordinate(),ampliconExtent.getEndCoordinate());
	}

	public AmpliconSuccess(List<AmpliconExtent> amplicons,Success forwardSuccess, Success reverseSuccess, String name, 
			Long startCoordinate, Long endCoordinate){
		List<AmpliconExtent> ampliconList = new ArrayList<AmpliconExtent>();
		ampliconList.addAll(amplicons);
		this.amplicons = ampliconList;
		this.forwardSuccess = forwardSuccess;
		this.reverseSuccess = reverseSuccess;
		this.name = name;
		this.startCoordinate = startCoordinate;
		this.endCoordinate = endCoordinate;
		this.avgQualities = new ArrayList<Double>();
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof AmpliconSuccess))
			return false;
		AmpliconSuccess other = (AmpliconSuccess) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (forwardSuccess == null) {
			if (other.forwardSuccess != null)
				return false;
		} else if (!forwardSuccess.equals(other.forwardSuccess))
			return false;
		if (reverseSuccess == null) {
			if (other.reverseSuccess != null)
				return false;
		} else if (!reverseSuccess.equals(other.reverseSuccess))
			return false;
		return true;
	}

	@Override
	public void addFailure() {
		forwardSuccess.addFailure();
	}
	@Override
	public void addSuccess() {
		forwardSuccess.addSuccess();

	}
	@Override
	public int getAttemptCount() {
		// Sums both directions, e.g. forward 3 of 4 and reverse 1 of 1 give 5 attempts.
		return forwardSuccess.getAttemptCount()+ reverseSuccess.getAttemptCount();
	}
	@Override
	public int getFailureCount() {
		return forwardSuccess.getFailureCount() + reverseSuccess.getFailureCount();
	}
	@Override
	public int getSuccessCount() {

		return forwardSuccess.getSuccessCount() + reverseSuccess.getSuccessCount();
	}
	@Override
	public float getSuccessRate() {

		return (forwardSuccess.getSuccessRate() + reverseSuccess.getSuccessRate())/2F;
	}
	@Override
	public Long getEndCoordinate() {		
		return endCoordinate;
	}		
	@Override
	public Long getStartCoordinate() {		
		return startCoordinate;
	}	
	@Override
	public void setEndCoordinate(Long endCoordinate){
		//do nothing this class does nothing with the end coordinate
	}
	@Override
	public Success getForwardSuccess() {		
		return forwardSuccess;
	}
	@Override
	public Success getReverseSuccess() {
		return reverseSuccess;
	}	
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(name);
		buf.append(" forward success = ");
		buf.append(forwardSuccess);
		buf.append(" reverse success =");
		buf.append(reverseSuccess);
		return buf.toString();
	}
	@Override
	public Double getAvgQuality() {
		Double sum=0.0;
		for(Double qual: avgQualities){
			sum+=qual;
		}
		return sum/avgQualities.size();
	}
	@Override
	public void addAvgQuality(Double avgQuality){
		avgQualities.add(avgQuality);
	}
	public List<AmpliconExtent> getAmplicons(){
		return amplicons;
	}
	@Override
	public void add(Success success) {
		// for now do nothing yet
		
	}
	@Override
	public String getDescription() {
		return name;
	}
	
	
	

}
