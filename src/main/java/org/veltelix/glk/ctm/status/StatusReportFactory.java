/*
 * Merges several status reports of one enum type into a single report. Each input is walked once.
 * Its per-collection counts, totals, PI names, links, completion states and planned sizes are
 * folded into maps built here, and the status order is taken from the first input. The result is
 * an anonymous report whose getters return those same maps, so changes made through one getter
 * show in later calls.
 */
package org.veltelix.glk.ctm.status;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

public class StatusReportFactory {

    public static <E extends Enum<E>> StatusReport<E> combineStatusReports(Collection<StatusReport<E>> statusReports,
            final Class<E> type) {

        // TreeMap keeps collections sorted by name, so reporters that iterate this map print rows
        // in alphabetical order.
        final Map<String, Map<E, Integer>> individualReports = new TreeMap<String, Map<E, Integer>>();
        // EnumMap iterates totals in the enum's declaration order.
        final Map<E, Integer> totalMap = new EnumMap<E, Integer>(type);
        
        // The collection must not be empty, because next() on an empty collection's iterator
        // throws NoSuchElementException. The status orders of later inputs are ignored.
        final List<E> statusOrder = statusReports.iterator().next().getStatusOrder();
        
        final Map<String,String> collectionToPiMap = new HashMap<String,String>();
        final Map<String,String> links = new HashMap<String,String>();
        final Map<String, Integer> plannedSizeMap = new HashMap<String,Integer>();
        
        final Map<String, String> completionMap = new HashMap<String, String>();
        for(StatusReport<E> statusReport : statusReports){
        	populateIndividualReports(type, individualReports, statusReport);
        	populateTotalReports(totalMap, statusReport.getTotalsReport());
        	populate(collectionToPiMap, statusReport.getCollectionToPi());
        	populate(links, statusReport.getLinks());
        	populateCompletionMap(completionMap,statusReport.getCompletionMap());
        	populatePannedSizeMap(plannedSizeMap,statusReport.getPlannedSizeMap());
        }
        // The getters hand out the maps built above, not copies.
        return new StatusReport<E>(){

			@Override
			public List<E> getStatusOrder() {
				return statusOrder;
			}

			@Override
			public Map<String, Map<E, Integer>> getStatusReport() {

				return individualReports;
			}

			@Override
			public Map<E, Integer> getTotalsReport() {
				return totalMap;
			}

			@Override
			public Map<String, String> getCollectionToPi() {
				return collectionToPiMap;
			}

			@Override
			public Map<String, String> getLinks() {
				return links;
			}
			@Override
			public Map<String, String> getCompletionMap() {
				return completionMap;
			}

			@Override
			public Map<String, Integer> getPlannedSizeMap() {
				return plannedSizeMap;
			}
        
        };
    }

    /**
     * Adds each collection's planned size to any size already merged for it; for example, 40 and
     * then 25 for the same collection gives 65.
     */
    private static void populatePannedSizeMap(
            Map<String, Integer> combinedPlannedSizeMap,
            Map<String, Integer> individualPlannedSizeMap) {

    	Iterator<Entry<String,Integer>> iter = individualPlannedSizeMap.entrySet().iterator();
    	
    	while(iter.hasNext()){
    		Entry<String,Integer> entry = iter.next();
    		
    		String key = entry.getKey();
    		if(combinedPlannedSizeMap.containsKey(key)){
    			combinedPlannedSizeMap.put(key, combinedPlannedSizeMap.get(key)+individualPlannedSizeMap.get(key));
    		}else{
    			combinedPlannedSizeMap.put(key, individualPlannedSizeMap.get(key));
    		}
    	}
        
    }

    /**
     * A collection keeps the first state seen for it. On a repeat it stays unchanged only if both
     * the stored and the new state equal Completed ignoring case, and otherwise it becomes
     * Ongoing. For example, Completed then Ongoing gives Ongoing, while completed then COMPLETED
     * keeps completed.
     */
    private static void populateCompletionMap(Map<String, String> combinedCompletionMap,
            Map<String, String> individualCompletionMap) {
    	
    	Iterator<Entry<String,String>> iter = individualCompletionMap.entrySet().iterator();
    	
    	while(iter.hasNext()){
    		Entry<String,String> entry = iter.next();
    		
    		if(combinedCompletionMap.containsKey(entry.getKey())){
    			if ( ! (entry.getValue().equalsIgnoreCase("Completed") && combinedCompletionMap.get(entry.getKey()).equalsIgnoreCase("Completed") )){//if either value is not complete, then don't let it be complete
    				//else leave as complete
    				combinedCompletionMap.put(entry.getKey(), "Ongoing");
    			}
    		}else{
    			combinedCompletionMap.put(entry.getKey(), entry.getValue());
    		}
    	}
    }

    /**
     * When a key appears in several inputs, the value from the last report iterated wins.
     */
    private static <K,V> void populate(Map<K,V> combinedMap, Map<K,V> individualMap) {
       
    	Iterator<Entry<K, V>> iter = individualMap.entrySet().iterator();
    	while(iter.hasNext()){
    		Entry<K, V> entry = iter.next();
    		//just overwrite value
    		combinedMap.put(entry.getKey(), entry.getValue());
    	}
    }

    /**
     * For each collection, sums each status count into an EnumMap created the first time the
     * collection is seen; for example, counts of 3 and 4 for the same status across two reports
     * give 7. Statuses absent from every input stay absent rather than becoming zero.
     */
    private static <E extends Enum<E>> void populateIndividualReports(final Class<E> type,final Map<String, Map<E, Integer>> individualReports,
            StatusReport<E> statusReport) {
    	Map<String,Map<E,Integer>> individualStatusReport = statusReport.getStatusReport();
        for(Entry<String, Map<E, Integer>> entry: individualStatusReport.entrySet()){
        	final String collection = entry.getKey();
        	Map<E, Integer> map = individualReports.get(collection);
        	if(map == null){
        		map = new EnumMap<E, Integer>(type);
        		individualReports.put(collection, map);
        	}
        	Iterator<Entry<E, Integer>> iter = entry.getValue().entrySet().iterator();
            while(iter.hasNext()){
           	 Entry<E, Integer> statuses = iter.next();
           	 E key = statuses.getKey();
           	 if(map.containsKey(key)){
           		 int newValue = map.get(key) +statuses.getValue();
           		 map.put(key, newValue);
           	 }else{
           		 map.put(key, statuses.getValue());
           	 }
            }
        }
    }

    /**
     * Sums the per-status totals of all inputs in the same way, creating an entry the first time a
     * status appears.
     */
    private static <E extends Enum<E>>void populateTotalReports(Map<E, Integer> totalMap, Map<E, Integer> individualTotalMap) {
        Iterator<Entry<E, Integer>> iter = individualTotalMap.entrySet().iterator();
        while(iter.hasNext()){
       	 Entry<E, Integer> statuses = iter.next();
       	 E key = statuses.getKey();
       	 if(totalMap.containsKey(key)){
       		 totalMap.put(key, totalMap.get(key)+statuses.getValue());
       	 }else{
       		 totalMap.put(key, statuses.getValue().intValue());
       	 }
        }
    }
}
