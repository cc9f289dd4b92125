/*
 * Counts a sequence as successful only when its Sanger trash value is NONE.
 */
package org.veltelix.glk.elvira.flu.report;

import org.veltelix.glk.GlkSequence;
import org.veltelix.glk.SangerTrash;

public class TrashSequenceDecider implements SequenceSuccessDecider{
    public boolean isSuccessful(GlkSequence sequence) {
        return sequence.getTrash() == SangerTrash.NONE;
    }
}
