/*
 * Pairs a coordinate span with a Success. The start and end are copied from a coordinated element
 * when the object is built, and all counting, rate, quality and description calls are forwarded to
 * the wrapped Success.
 */
package org.veltelix.glk.elvira.report;

import org.veltelix.glk.Coordinated;

public class DefaultCoordinatedSuccess implements CoordinatedSuccess {

	private Long startCoordinate;
	private Long endCoordinate;
	private Success success;

	public DefaultCoordinatedSuccess(Coordinated coordinatedElement, Success success){
		// Copies the coordinates once, so later changes to the source element are not seen here.
		startCoordinate = coordinatedElement.getStartCoordinate();
		endCoordinate = coordinatedElement.getEndCoordinate();
		this.success = success;
	}
	/**
	 * Swaps the counter without touching the coordinates.
	 */
	public void setSuccess(Success success) {
		this.success = success;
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
		// Changes only this object's end, never the element it was built from.
		this.endCoordinate = endCoordinate;
	}
	@Override
	public void addFailure() {
		success.addFailure();
	}

	@Override
	public void addSuccess() {
		success.addSuccess();

	}

	@Override
	public int getAttemptCount() {
		return success.getAttemptCount();
	}

	@Override
	public int getFailureCount() {
		return success.getFailureCount();
	}

	@Override
	public int getSuccessCount() {
		return success.getSuccessCount();
	}

	@Override
	public float getSuccessRate() {
		return success.getSuccessRate();
	}
	@Override
	public Double getAvgQuality() {
		return success.getAvgQuality();
	}
	@Override
	public String getDescription() {
		return success.getDescription();
	}
	@Override
	public void addAvgQuality(Double avgQuality) {
		success.addAvgQuality(avgQuality);
	}
	@Override
	public void add(Success success) {
		this.success.add(success);
	}

}
