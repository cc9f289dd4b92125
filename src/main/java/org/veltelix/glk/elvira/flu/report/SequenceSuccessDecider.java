/*
 * Defines a yes or no test of whether one sequence counts as successful.
 */
package org.veltelix.glk.elvira.flu.report;

import org.veltelix.glk.GlkSequence;

public interface SequenceSuccessDecider {
    boolean isSuccessful(GlkSequence sequence);
}
