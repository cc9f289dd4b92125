/*
 * Ignores the status counts it is given and returns true, so a report that uses it leaves nothing
 * out.
 */
package org.veltelix.glk.ctm.status.reporter;

import java.util.Map;

/**
 * {@code NullStatusReportFilter} accepts every collection.
 * @param <E>
 */
public class NullStatusReportFilter<E extends Enum<E>> implements StatusReportFilter<E> {

    @Override
    public boolean accept(Map<E, Integer> statuses) {
        return true;
    }
}
