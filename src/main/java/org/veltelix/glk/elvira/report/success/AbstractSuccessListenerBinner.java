/*
 * Routes each success event to a per-bin listener, creating the listener on the first event for
 * that bin and reusing it afterwards. Subclasses decide the bin name through getBinFor and the
 * listeners for a new bin through buildSuccessListenersForABin. Each bin's listeners are wrapped
 * in one composite named prefix.bin.
 */
package org.veltelix.glk.elvira.report.success;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.jcip.annotations.GuardedBy;

public abstract class AbstractSuccessListenerBinner implements SuccessListenerBinner{

    /**
     * Maps each bin name to the composite listener created for it; a bin's entry is never replaced
     * once it has been added.
     */
    @GuardedBy("this")
    private final Map<String, SuccessListener> map = Collections.synchronizedMap(new HashMap<String, SuccessListener>());
    private final String prefix;
    
    public AbstractSuccessListenerBinner(String prefix) {
        this.prefix=prefix;
    }

    @Override
    public SuccessListener getSuccessListenerFor(
            SuccessEvent successEvent) {
        String ref = getBinFor(successEvent);
        // The check and the insert run under one lock, so two threads seeing a new bin at the same
        // time still get the same listener.
        synchronized(this){
            if(map.containsKey(ref)){
                return map.get(ref);
            }
            SuccessListener listener = createNewSuccessListenerFor(ref);
            map.put(ref, listener);
            return listener;
        }
    }
    protected abstract String getBinFor(SuccessEvent successEvent);
    @Override
    public List<SuccessListener> getAllSuccessListeners() {
        // Returns a read-only copy of the current listeners, so bins added later do not show up in
        // a list that was already returned.
        return Collections.unmodifiableList(new ArrayList< SuccessListener>(map.values()));

    }

    private final SuccessListener createNewSuccessListenerFor(String ref){
        // For example, prefix "plate" and bin "T07" give a composite named plate.T07.
        return new CompositeSuccessListener(getPrefix()+"."+ref,buildSuccessListenersForABin());
    }
    protected final String getPrefix() {
        return prefix;
    }   
    protected abstract List<SuccessListener> buildSuccessListenersForABin();
}
