/*
 * Collapses a coverage region into one coordinated success: the counts of every element in the
 * region are summed into a single counter spanning the region's coordinates. Every success and
 * coordinate call passes through to that one wrapped object.
 */
package org.veltelix.glk.elvira.report;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import org.veltelix.glk.Coordinated;

public class CoordinatedSuccessRegion implements CoverageRegion<CoordinatedSuccess>, CoordinatedSuccess{
	protected CoordinatedSuccess element;
	/**
	 * Leaves element null, so every delegating method throws NullPointerException until element is
	 * assigned.
	 */
	protected CoordinatedSuccessRegion(){
		
	}
	public <T extends Coordinated, V extends Success>  CoordinatedSuccessRegion(CoverageRegion<T> region, Map<T, V> successMap){
		int attemptCount=0;
		int successCount=0;
		
		for(T element: region.getElements()){

			// Every element of the region needs an entry in the map, or the null result throws
			// NullPointerException on the next line.
			V elementSuccess= successMap.get(element);
			attemptCount+=elementSuccess.getAttemptCount();
			successCount+=elementSuccess.getSuccessCount();
		}
		// For elements at 3 of 5 and 2 of 2, this wraps 5 successes in 7 attempts; the
		// DefaultSuccess constructor rejects successes above attempts.
		this.element = new DefaultCoordinatedSuccess(region,new DefaultSuccess(successCount,attemptCount));
		
	}
	@Override
	public int getCoverage() {	
		// Always one, since the region holds a single merged success.
		return 1;
	}

	@Override
	public Collection<CoordinatedSuccess> getElements() {
		return Arrays.asList(element);
	}
	@Override
	public Long getEndCoordinate() {		
		return element.getEndCoordinate();
	}
	@Override
	public Long getStartCoordinate() {		
		return element.getStartCoordinate();
	}
	@Override
	public void setEndCoordinate(Long endCoordinate){
		element.setEndCoordinate(endCoordinate);
	}
	@Override
	public void addFailure() {
		element.addFailure();		
	}
	@Override
	public void addSuccess() {
		element.addSuccess();
		
	}
	@Override
	public int getAttemptCount() {
		return element.getAttemptCount();
	}
	@Override
	public int getFailureCount() {
		return element.getFailureCount();
	}
	@Override
	public int getSuccessCount() {
		return element.getSuccessCount();
	}
	@Override
	public float getSuccessRate() {		
		return element.getSuccessRate();
	}
	@Override
	public Double getAvgQuality() {		
		return element.getAvgQuality();
	}
	@Override
	public String getDescription() {
		return element.getDescription();
	}
	@Override
	public void addAvgQuality(Double avgQuality) {
		element.addAvgQuality(avgQuality);
		
	}
	@Override
	public void add(Success success) {
		element.add(success);
		
	}
	

}
