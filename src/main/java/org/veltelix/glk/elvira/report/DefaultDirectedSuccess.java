/*
 * Pair of independent forward and reverse counters, both starting empty for each new instance.
 */
package org.veltelix.glk.elvira.report;

public class DefaultDirectedSuccess implements DirectedSuccess{

	private Success forwardSuccess = new DefaultSuccess();
	private Success reverseSuccess = new DefaultSuccess();


	@Override
	public Success getForwardSuccess() {

		return forwardSuccess;
	}

	@Override
	public Success getReverseSuccess() {

		return reverseSuccess;
	}
}
