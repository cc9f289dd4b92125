/*
 * Maps amplicon extents. Start and end coordinates are parsed from the description on every call,
 * and the forward and reverse coverage are worked out from the extent's sequence reads on every
 * call. Nothing is cached, so each getter repeats its work.
 */
package org.veltelix.glk.elvira;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Transient;

import org.veltelix.glk.Coordinated;
import org.veltelix.glk.Extent;
import org.veltelix.glk.Feature;
import org.veltelix.glk.GlkSequence;
import org.veltelix.glk.SangerTrash;
import org.veltelix.glk.SequenceDirection;
import org.veltelix.glk.SequenceRead;

/**
 * Extent rows with discriminator "AMPLICON" load as this class. ElviraSessionExtension registers
 * it.
 * <p>
 * The coordinates come from the amplicon's name (its description), which ends in the forward and
 * reverse primer positions, e.g. "HA_x_12F_980R" spans 12 to 980 (null when the name has no
 * positions). The coverage of a direction is the span of the CLR ranges of its untrashed reads
 * (0 to 0 when there are none).
 */
@Entity
@DiscriminatorValue("AMPLICON")
public class AmpliconExtent extends Extent implements Coordinated, Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Requires two underscore-number groups at the very end, each allowing trailing letters. For
	 * example, "NA_3_20F_1400R" gives 20 and 1400, while "NA_20F" does not match.
	 */
	private static final Pattern COORDINATES = Pattern.compile("_(\\d+)[a-zA-Z]*_(\\d+)[a-zA-Z]*$");

	public static boolean isAmplicon(Extent extent) {
		return extent instanceof AmpliconExtent;
	}

	@Override
	@Transient
	public Long getStartCoordinate() {
		return coordinateFromName(1);
	}

	@Override
	@Transient
	public Long getEndCoordinate() {
		return coordinateFromName(2);
	}

	private Long coordinateFromName(int group) {
		if (getDescription() == null) {
			return null;
		}
		Matcher m = COORDINATES.matcher(getDescription());
		if (!m.find()) {
			return null;
		}
		// A digit run too long for a long makes Long.valueOf throw NumberFormatException.
		return Long.valueOf(m.group(group));
	}

	@Transient
	public int getForwardCoverageStart() {
		// Start and end each run their own full scan of the reads.
		return coverageFor(SequenceDirection.FORWARD)[0];
	}

	@Transient
	public int getForwardCoverageEnd() {
		return coverageFor(SequenceDirection.FORWARD)[1];
	}

	@Transient
	public int getReverseCoverageStart() {
		return coverageFor(SequenceDirection.REVERSE)[0];
	}

	@Transient
	public int getReverseCoverageEnd() {
		return coverageFor(SequenceDirection.REVERSE)[1];
	}

	private int[] coverageFor(SequenceDirection direction) {
		int start = Integer.MAX_VALUE;
		int end = Integer.MIN_VALUE;
		for (SequenceRead read : getSequences()) {
			// Reads with a null direction never match and are skipped.
			if (!direction.equals(read.getDirection())) {
				continue;
			}
			GlkSequence sequence = read.getSequence();
			Feature clr = sequence.getFeaturesByType().get(Feature.Type.CLR);
			// Only reads with a CLR feature and trash NONE count.
			if (clr == null || !SangerTrash.NONE.equals(sequence.getTrash())) {
				continue;
			}
			// For example, forward CLRs 5 to 400 and 30 to 650 give coverage 5 to 650.
			start = Math.min(start, clr.getEnd5());
			end = Math.max(end, clr.getEnd3());
		}
		// No read qualified, so both bounds are reported as 0.
		if (start == Integer.MAX_VALUE) {
			return new int[] { 0, 0 };
		}
		return new int[] { start, end };
	}
}
