/*
 * Accepts every status name, so no status is ever filtered out.
 */
package org.veltelix.glk.ctm.status;

public class NullStatusFilter implements StatusFilter{

	@Override
	public boolean accept(String statusName) {
		return true;
	}

}
