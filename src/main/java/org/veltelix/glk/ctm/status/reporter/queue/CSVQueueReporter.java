/*
 * Writes the queue report as comma-separated text: one header line, then one line per entry in
 * insertion-time order. Each line holds the BAC id, the collection, the subtype and the ISO
 * insertion date.
 */
package org.veltelix.glk.ctm.status.reporter.queue;

import java.util.Collections;
import java.util.List;

public class CSVQueueReporter extends AbstractQueueReporter {

    @Override
    public void report(QueueReport report) {
        List<QueueInfo> info = report.getReport();
        Collections.sort(info,sortByDate);
        StringBuilder result = new StringBuilder();
        appendHeaders(result);
        for(QueueInfo i :info){
            append(result,i);
        }
        System.out.println(result.toString());
    }

    @Override
    protected void appendHeaders(StringBuilder result) {
        // The column order here must match the field order that append writes.
        result.append("BAC_ID")
                .append(COMMA)
                .append("COLLECTION")
                .append(COMMA)
                .append("SUBTYPE")
                .append(COMMA)
                .append("INSERTION_TIME")
                .append(NEW_LINE);
    }

    @Override
    protected void append(StringBuilder result, QueueInfo i) {
        // Values are written exactly as they are, without quoting. A comma inside a collection or
        // subtype value would add an extra column.
        result.append(i.getBacId())
        .append(COMMA)
                .append(i.getCollection())
                .append(COMMA)
                .append(i.getSubType())
                .append(COMMA)
                .append(ISO_FORMAT.print(i.getInsertionTime()))
                .append(NEW_LINE);
    }
}
