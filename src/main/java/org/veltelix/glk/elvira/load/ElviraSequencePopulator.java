/*
 * Contract for loading one sequence into storage; implementations must also be closeable.
 */
package org.veltelix.glk.elvira.load;

import java.io.Closeable;

import org.veltelix.glk.GlkSequence;

public interface ElviraSequencePopulator extends Closeable{

	void populate(GlkSequence seq);

}
