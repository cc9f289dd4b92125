/*
 * Provides the shared reporting flow for queue reporters. report sorts the report's rows by
 * insertion time, writes a header through appendHeaders, then appends one row per entry through
 * append, all into a single StringBuilder. The finished text goes to standard output in one
 * println. Subclasses decide only the header and row layout.
 */
package org.veltelix.glk.ctm.status.reporter.queue;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public abstract class AbstractQueueReporter implements QueueReporter{

    protected static final String COMMA = ",";
    protected static final String NEW_LINE =System.getProperty("line.separator");

    /**
     * Joda's ISO date formatter prints only the calendar date, as year-month-day, and drops the
     * time of day.
     */
    protected static DateTimeFormatter ISO_FORMAT=ISODateTimeFormat.date();

    protected static class SortByDate implements Comparator<QueueInfo> {

        @Override
        public int compare(QueueInfo o1, QueueInfo o2) {
            // Orders rows in ascending order, so the earliest insertion time comes first.
            return o1.getInsertionTime().compareTo(o2.getInsertionTime());
        }
    }


    protected SortByDate sortByDate = new SortByDate();
    @Override
    public void report(QueueReport report) {
        List<QueueInfo> infos = report.getReport();
        // Sorts the list from getReport in place. The report's own list is reordered as well.
        Collections.sort(infos, sortByDate);
        StringBuilder result = new StringBuilder();
        appendHeaders(result);
        for (QueueInfo info : infos) {
            append(result, info);
        }
        System.out.println(result.toString());
    }

    protected abstract void appendHeaders(StringBuilder result);

    protected abstract void append(StringBuilder result, QueueInfo info);

}
