/*
 * Outputs a queue report in a format chosen by the implementation.
 */
package org.veltelix.glk.ctm.status.reporter.queue;

public interface QueueReporter {
    void report(QueueReport report);
}
