/*
 * Sends each success event to the listener that the binner picks for it, and reports by asking
 * each listener the binner holds to report under the same prefix.
 */
package org.veltelix.glk.elvira.report.success;

public class BinnedSuccessListener implements SuccessListener {

    private final SuccessListenerBinner binner;

    public BinnedSuccessListener(SuccessListenerBinner binner) {
        if(binner==null){
            throw new IllegalArgumentException("SuccessListenerBinner can not be null");
        }
        this.binner = binner;

    }

    @Override
    public void handleSuccess(SuccessEvent successEvent) {
        // The binner creates the listener on the first event for a bin, so the set of bins grows
        // as events arrive.
        SuccessListener listener = binner.getSuccessListenerFor(successEvent);
        
        listener.handleSuccess(successEvent);

    }

    @Override
    public void report(String prefix) throws Exception {
        // Only bins that received at least one event have a listener to report.
        for(SuccessListener listener : binner.getAllSuccessListeners()){
            listener.report(prefix);
            
        }

    }
}
