/*
 * Prints the queue report as fixed-width, right-aligned columns, with a line of equals signs under
 * the header.
 */
package org.veltelix.glk.ctm.status.reporter.queue;

public class ConsoleQueueReporter extends AbstractQueueReporter {

    @Override
    protected void append(StringBuilder result, QueueInfo i) {
        result.append(String.format("%8d %10s %8s %15s",
                i.getBacId(), i.getCollection(), i.getSubType(),
                ISO_FORMAT.print(i.getInsertionTime())));
        result.append(NEW_LINE);
    }

    @Override
    protected void appendHeaders(StringBuilder result) {
        result.append(String.format("%8s %10s %8s %15s",
                "BAC ID", "COLLECTION", "SUBTYPE", "INSERTION TIME"));
        result.append(NEW_LINE);
        // The rule is 45 characters wide. A row is 8+10+8+15 = 41 characters plus three separating
        // spaces, which makes 44.
        for(int i=0; i<45; ++i){
            result.append("=");
        }
        result.append(NEW_LINE);
    }
}
