package org.veltelix.glk.ctm.status.reporter;

/**
 * {@code StatusBin} is a category of Status states.
 * To allow reporting total results by a group of
 * statuses. 
 * @see StatusReporter
 */
public interface StatusBin {

}
