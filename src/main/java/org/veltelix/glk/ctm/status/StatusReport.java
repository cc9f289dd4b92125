package org.veltelix.glk.ctm.status;

import java.util.List;
import java.util.Map;

/**
 * {@code StatusReport} a status report for various traces grouped by their collection.
 * @param <T>
 */
public interface StatusReport<T> {
    /**
     * Get a map detailing the number of traces for each status
     * for each collection.
     *
     * @return the map. The Map is keyed by collection name, the value
     *         is a Map keyed by Status and the Integer value represents
     *         the number of traces at that status.
     */
    public Map<String, Map<T, Integer>>
        getStatusReport();
    /**
     * Counts per status summed over all collections.
     */
    public Map<T,Integer> getTotalsReport();
    /**
     * Order in which statuses become report columns; reporters read each collection's counts in
     * this order.
     */
    public List<T> getStatusOrder();
    public Map<String,String> getCollectionToPi();
    public Map<String,String>getLinks();
    /**
     * Planned size per collection name.
     */
    public Map<String, Integer> getPlannedSizeMap();
    public Map<String,String> getCompletionMap();
}
