/*
 * Supplies the primer name shown for a well in one sequence direction.
 */
package org.veltelix.glk.elvira.plate;

import org.veltelix.glk.SequenceDirection;
import org.veltelix.glk.Well;

public interface PrimerNameStrategy {
	String getPrimerNameFor(Well well, SequenceDirection dir);
}
