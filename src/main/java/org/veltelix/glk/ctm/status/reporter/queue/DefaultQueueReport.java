/*
 * Holds the given list and returns that same list, with no copy. A reporter's sort therefore
 * reorders the list passed in here.
 */
package org.veltelix.glk.ctm.status.reporter.queue;

import java.util.List;

public class DefaultQueueReport implements QueueReport{
    private List<QueueInfo> info;

    public DefaultQueueReport(List<QueueInfo> info) {
        this.info = info;
    }

    @Override
    public List<QueueInfo> getReport() {
        return info;
    }
}
