/*
 * Contract for picking the listener for a success event and for listing every listener.
 */
package org.veltelix.glk.elvira.report.success;

import java.util.List;

public interface SuccessListenerBinner {
    SuccessListener getSuccessListenerFor(SuccessEvent evt);

    List<SuccessListener> getAllSuccessListeners();
}
