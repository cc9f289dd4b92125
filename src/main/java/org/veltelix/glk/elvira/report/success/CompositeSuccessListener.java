/*
 * Fans each success event out to a fixed list of listeners in order, and reports each of them
 * under the incoming prefix extended by its own name.
 */
package org.veltelix.glk.elvira.report.success;

import java.util.ArrayList;
import java.util.List;

public class CompositeSuccessListener implements SuccessListener {

    private List<SuccessListener> listeners;
    private final String compositePrefix;
    public CompositeSuccessListener(String compositePrefix, List<SuccessListener> listeners) {
        if(compositePrefix ==null || compositePrefix.trim().isEmpty()){
            throw new IllegalArgumentException("can not have a null or empty compositePrefix");
        }
        if(listeners == null || listeners.isEmpty()){
            throw new IllegalArgumentException("can not have a null or empty list of listeners");
        }
        // Copies the list, so later changes to the caller's list do not change the listeners that
        // receive events.
        this.listeners = new ArrayList<SuccessListener>(listeners);
        this.compositePrefix = compositePrefix;
    }

    @Override
    public void handleSuccess(SuccessEvent successEvent) {
        for(SuccessListener listener : listeners){
            listener.handleSuccess(successEvent);
        }

    }

    @Override
    public void report(String prefix) throws Exception {
        for(SuccessListener listener : listeners){
            // For example, report("run") with the composite name plate.T07 makes each listener
            // report under run.plate.T07.
            listener.report(prefix+"."+compositePrefix);
            
        }

    }

}
