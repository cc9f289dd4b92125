package org.veltelix.glk.elvira.report.success;

import org.veltelix.glk.elvira.report.Success;

/**
 * Four tallies of paired outcomes: both directions succeeded, forward only, reverse only, or
 * neither.
 */
public interface SuccessGroup {

	Success getSuccessInBothDirections();
	Success getSuccessInForwardButNotReverse();
	Success getSuccessInReverseButNotForward();
	Success getSuccessInNeitherDirection();
}
