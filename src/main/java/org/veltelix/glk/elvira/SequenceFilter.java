package org.veltelix.glk.elvira;

import org.veltelix.glk.GlkSequence;

/**
 * <code>SequenceFilter</code> decides which GlkSequences a traversal keeps.
 */
public interface SequenceFilter {
	/**
	 * @return true to keep the sequence, false to skip it.
	 */
	boolean accept(GlkSequence sequence);
}
