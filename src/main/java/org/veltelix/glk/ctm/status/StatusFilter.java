package org.veltelix.glk.ctm.status;

/**
 * {@code StatusFilter} is used to determine if a status (passed as string to method) should be filtered out
 * or not.  A filter allows us to exclude certain kind of statuses that we don't care about.
 */
public interface StatusFilter {
	/**
	 * Determine if this status should be kept.
	 * 
	 * @param statusName the name of the status
	 * @return true if the status is accepted
	 */
    public boolean accept(String statusName);
}
