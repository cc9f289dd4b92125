/*
 * Counts successes and attempts, deriving failures as attempts minus successes, and keeps quality
 * values for averaging.
 */
package org.veltelix.glk.elvira.report;

import java.util.ArrayList;
import java.util.List;

public class DefaultSuccess implements Success {

	private int successCount = 0;
	private int attemptCount = 0;
	/**
	 * Qualities are added one by one, and equals and hashCode ignore them.
	 */
	private List<Double> avgQualities;
	public DefaultSuccess(int successCount, int attemptCount){
		// Keeps 0 <= successes <= attempts; for example, 5 of 3 or a count of -1 throws
		// IllegalArgumentException.
		if( successCount> attemptCount || successCount<0|| attemptCount<0){
			throw new IllegalArgumentException("can not have a negative count and success must be > than attempts");
		}
		this.successCount = successCount;
		this.attemptCount = attemptCount;
		this.avgQualities = new ArrayList<Double>();
	}
	public DefaultSuccess(){		
		avgQualities = new ArrayList<Double>();
	}
	@Override
	public int getSuccessCount() {		
		return successCount;
	}

	@Override
	public int getAttemptCount() {
		return attemptCount;
	}

	@Override
	public int getFailureCount() {		
		return getAttemptCount() - getSuccessCount();
	}

	@Override
	public void addSuccess() {			
		// A success is also an attempt, so both counts rise together.
		successCount++;
		incrementAttemptCount();

	}

	private void incrementAttemptCount() {		
		attemptCount++;

	}

	@Override
	public void addFailure() {		
		// A failure raises only attempts, widening the gap that getFailureCount reports.
		incrementAttemptCount();
	}

	@Override
	public float getSuccessRate() {
		//don't divide by zero
		if(attemptCount==0){
			return 0F;
		}
		// Float division, e.g. 3 successes in 4 attempts give 0.75.
		return (float)successCount/(float)attemptCount;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + attemptCount;
		result = prime * result + successCount;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof DefaultSuccess))
			return false;
		DefaultSuccess other = (DefaultSuccess) obj;
		if (attemptCount != other.attemptCount)
			return false;
		if (successCount != other.successCount)
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Shown as successes over attempts, e.g. "3 / 4", which getDescription also returns.
		return getSuccessCount()+" / "+getAttemptCount();
	}

	@Override
	public String getDescription() {
		return toString();
	}
	@Override
	public Double getAvgQuality() {
		Double sum=0.0;
		for(Double qual: avgQualities){
			sum+=qual;
		}
		// With no qualities added, the sum 0.0 is divided by 0, giving NaN.
		return sum/avgQualities.size();
	}
	@Override
	public void addAvgQuality(Double avgQuality) {
		avgQualities.add(avgQuality);
	}	
	@Override
	public void add(Success success) {
		// Merges by replaying the other counts: 2 successes in 5 attempts add 2 successes and 3
		// failures, so a count of 1 of 1 becomes 3 of 6.
		for(int i=0; i< success.getSuccessCount(); i++){
			addSuccess();
		}
		for(int i=0; i< success.getFailureCount(); i++){
			addFailure();
		}
	}
}
