package org.veltelix.glk.elvira.report.success;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Accepts events whose read name carries one of the given plate ids.
 */
public class PlateSuccessFilter implements SuccessFilter {
	List<Integer> plateIds;

	// The plate id is the two digits following the 'T' at the eighth position of the name.
	Pattern platePattern = Pattern.compile("^.{7}T(\\d{2}).*");

	public PlateSuccessFilter(List<Integer> plateIds) {
		// The list is copied, so later changes to the caller's list do not affect this filter.
		this.plateIds = new ArrayList<Integer>(plateIds);
	}

	@Override
	public boolean accept(SuccessEvent successEvent) {
		String seqName = successEvent.getSource().getSequence().getName();
		Matcher matcher = platePattern.matcher(seqName);
		// Names shorter than ten characters, or without a 'T' in the eighth position, are
		// rejected.
		if (matcher.find()) {
			String plateId = matcher.group(1);
			// plate ids are stored as integers
			return plateIds.contains(Integer.parseInt(plateId));
		}
		return false;
	}

}
