/*
 * Forwards a success event to a wrapped listener only when the filter accepts it, and leaves
 * reporting to the wrapped listener.
 */
package org.veltelix.glk.elvira.report.success;

public class FilteredSuccessListener implements SuccessListener {

    private final SuccessFilter filter;
    private final SuccessListener listener;
    public FilteredSuccessListener(SuccessFilter filter, SuccessListener listener) {
        this.filter = filter;
        this.listener = listener;
    }

    @Override
    public void handleSuccess(SuccessEvent successEvent) {
        if(filter.accept(successEvent)){
            listener.handleSuccess(successEvent);
        }
    }

    @Override
    public void report(String prefix) throws Exception {
        // Reporting is not filtered; the wrapped listener reports whatever it has received.
        listener.report(prefix);
    }
}
