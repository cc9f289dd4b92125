package org.veltelix.glk.ctm.status.reporter.published;

/**
 * {@code Host} marker
 * entity.
 *
 */
public interface Host {

}
