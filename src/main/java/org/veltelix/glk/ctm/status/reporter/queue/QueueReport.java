/*
 * Supplies the rows, one QueueInfo per queued item, for a reporter to sort and print.
 */
package org.veltelix.glk.ctm.status.reporter.queue;

import java.util.List;

public interface QueueReport {



    List<QueueInfo> getReport();
}
