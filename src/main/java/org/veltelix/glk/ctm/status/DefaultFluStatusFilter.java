/*
 * Status filter that accepts every status name except those in a fixed ignore list, matched
 * exactly with equals; the varargs constructor wraps its arguments as that list.
 */
package org.veltelix.glk.ctm.status;

import java.util.Arrays;
import java.util.List;

public class DefaultFluStatusFilter implements StatusFilter {
	
	List<String> ignoreList;
	
	public DefaultFluStatusFilter(String... statusToignore){
		this( Arrays.asList(statusToignore));
	}
	
	public DefaultFluStatusFilter(List<String> ignoreList) {
		this.ignoreList = ignoreList;
	}

	@Override
	public boolean accept(String statusName) {
		return !ignoreList.contains(statusName);
	}

}
