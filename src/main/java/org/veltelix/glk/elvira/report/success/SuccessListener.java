package org.veltelix.glk.elvira.report.success;

/**
 * Receives events through handleSuccess, then writes the accumulated results in report under names
 * built from the prefix.
 */
public interface SuccessListener {

	void handleSuccess(SuccessEvent successEvent);
	
	
	void report(String prefix) throws Exception;
	
}
