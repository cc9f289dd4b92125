package org.veltelix.glk.ctm.status.reporter;

import java.util.Map;

/**
 * {@code StatusReportFilter} is used to break down the results into a more 
 * meaningful group.  This allows to report results only for collections which 
 * pass the filter (ie; ignore collections that have only abandoned traces, etc. )
 * @param <E>
 * @see StatusReporter
 */
public interface StatusReportFilter<E extends Enum<E>> {

    /**
     * Receives one collection's counts per status. Returning false drops that collection's row,
     * but the totals row still includes it.
     */
    public boolean accept(Map<E,Integer> statuses);
}
