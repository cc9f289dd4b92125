/*
 * Probabilities of PCR, forward-read and reverse-read success, and of overall failure.
 */
package org.veltelix.glk.elvira.report.success;

public interface PcrProbablitySuccess {

	Double getProbabilityOfPcrSuccess();

	Double getProbabilityOfForwardSequenceSuccess();
	Double getProbabilityOfReverseSequenceSuccess();
	
	Double getProbabilityOfPcrFailure();

}
