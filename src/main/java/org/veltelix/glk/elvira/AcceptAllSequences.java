package org.veltelix.glk.elvira;

import org.veltelix.glk.GlkSequence;

/**
 * <code>AcceptAllSequences</code> is a
 * {@link SequenceFilter} that
 * always returns true for every given
 * GlkSequence.
 *
 */
public class AcceptAllSequences implements SequenceFilter {

	/**
	 * Never rejects, so a traversal using this filter keeps every sequence.
	 */
	@Override
	public boolean accept(GlkSequence sequence) {
		
		return true;
	}

}
