/*
 * A seqname mate map that accepts a read as a possible mate only when its sequence's trash status
 * is SangerTrash.NONE; all other lookup logic is inherited.
 */
package org.veltelix.glk.adapter;

import org.veltelix.glk.SangerTrash;
import org.veltelix.glk.SequenceRead;
import org.veltelix.glk.helpers.HibernateGLKHelper;

public class NonTrashTigrSeqnameMateMap extends AbstractTigrSeqnameMateMap{

	public NonTrashTigrSeqnameMateMap(
			HibernateGLKHelper glkHelper) {
		super(glkHelper);
	}

	@Override
	protected boolean possibleMate(SequenceRead possibleMate) {
		return possibleMate.getSequence().getTrash() == SangerTrash.NONE;
	}

	
}
