/*
 * Access to separate success counters for forward and reverse reads.
 */
package org.veltelix.glk.elvira.report;

public interface DirectedSuccess {
	Success getForwardSuccess();
	Success getReverseSuccess();
}
