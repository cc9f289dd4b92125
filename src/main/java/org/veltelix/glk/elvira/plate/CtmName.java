/*
 * Looks up three trim sequence attribute types once, when the object is built, and then names
 * every well by passing the well and those types to CTMUtil. The direction argument is never used.
 */
package org.veltelix.glk.elvira.plate;

import org.veltelix.glk.SequenceDirection;
import org.veltelix.glk.TrimSequenceAttributeType;
import org.veltelix.glk.Well;
import org.veltelix.glk.ctm.CTMUtil;
import org.veltelix.glk.helpers.GLKHelper;

/**
 * Names a well's primers by the well's "ctm name", e.g. '04T48A01HA_1184F_1775R' (see
 * {@link CTMUtil#createCtmTaskNameFrom}). The name covers the whole amplicon, so both directions
 * get the same name.
 */
public class CtmName implements PrimerNameStrategy {
	private final TrimSequenceAttributeType coordinateType;
	private final TrimSequenceAttributeType regionNumberType;
	private final TrimSequenceAttributeType regionType;

	public CtmName(GLKHelper helper) {
		// The lookups use fixed names and happen once per instance rather than once per well.
		coordinateType = helper.getTrimSequenceAttributeType("coordinate");
		regionNumberType = helper.getTrimSequenceAttributeType("region_number");
		regionType = helper.getTrimSequenceAttributeType("region");
	}

	@Override
	public String getPrimerNameFor(Well well, SequenceDirection dir) {
		return CTMUtil.createCtmTaskNameFrom(well, coordinateType, regionNumberType, regionType);
	}

}
