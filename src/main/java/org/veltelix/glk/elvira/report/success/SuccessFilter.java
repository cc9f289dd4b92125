package org.veltelix.glk.elvira.report.success;

/**
 * Predicate deciding whether a success event is accepted.
 */
public interface SuccessFilter {

	boolean accept(SuccessEvent event);
}
