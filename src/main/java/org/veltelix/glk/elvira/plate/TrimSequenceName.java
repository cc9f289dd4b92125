/*
 * Names each primer after the well's representative trim sequence for the given direction.
 */
package org.veltelix.glk.elvira.plate;

import org.veltelix.glk.SequenceDirection;
import org.veltelix.glk.Well;

public class TrimSequenceName implements PrimerNameStrategy {

	@Override
	public String getPrimerNameFor(Well well, SequenceDirection dir) {
		return well.getCloningSystem().getRepresentativeTrimSequence(dir).getName();
		
	}

}
