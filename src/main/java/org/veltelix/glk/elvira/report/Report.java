/*
 * Read access to a report's description and its set of entries.
 */
package org.veltelix.glk.elvira.report;

import java.util.Set;

public interface Report<T> {
    String getDescription();
    Set<T> getEntries();
    
}
