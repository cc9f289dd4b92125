/*
 * Counts flu extents per submission day across several project databases and turns those counts
 * into cumulative time series for a chart. generateDataset opens a session for each project and
 * sorts each extent into a bucket by host and flu type and by day. It also adds each extent to a
 * running total. Each bucket is then made cumulative and filtered to the hosts to display. Buckets
 * are added in order of final count, smallest first, and the Total series is added last. The
 * static helpers do the counting, lookup and date conversion, and they share no state.
 */
package org.veltelix.glk.ctm.status.reporter.published;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.hibernate.Session;
import org.veltelix.commonx.auth.tigr.DefaultProjectDbAuthorizer;
import org.veltelix.glk.Extent;
import org.veltelix.glk.ExtentAttribute;
import org.veltelix.glk.ExtentAttributeType;
import org.veltelix.glk.elvira.ElviraGLKSessionBuilder;
import org.veltelix.glk.elvira.ElviraUtil;
import org.veltelix.glk.helpers.GLKHelper;
import org.veltelix.glk.helpers.HibernateGLKHelper;
import org.jfree.data.time.Day;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;
import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;

/**
 * {@code PublishedFluSamplesDatasetGenerator}
 * is a {@link DataSetGenerator} that can generate datasets
 * grouping {@link Extent} information into time series
 * using a given submission date and host as the x and y axis data.
 *
 */
public class PublishedFluSamplesDatasetGenerator implements DataSetGenerator{
	private static final String FLU_A ="A";
	private static final String FLU_B ="B";
	
	/**
	 * Maps a project name to a flu type label that replaces the type of Human-host extents from
	 * that project; projects with no entry get no replacement.
	 */
	private final Map<String,String> suffixMap;
	private List<String> projects;
	/**
	 * Only these hosts get their own series; extents of other hosts still count toward Total.
	 */
	private Set<Host> hostsToDisplay;
	PublishedFluSamplesDatasetGenerator(List<String> projects,Set<Host> hostsToDisplay, Map<String,String> suffixMap) {
		this.projects=projects;
		this.hostsToDisplay = hostsToDisplay;
		this.suffixMap =suffixMap;
	}
	/**
	 * Generate a {@link XYDataset} from the configured lists of projects
	 * and hosts for which data should be displayed.
	 */
	@Override
	public XYDataset generateDataset() {
		
		// Holds one day-to-count map per host/type pair, created on first use by getHostMapFor;
		// totalMap counts every extent regardless of host.
		Map<HostType,SortedMap<LocalDate, Integer>> hostMaps = new HashMap<HostType,SortedMap<LocalDate, Integer>>();
		SortedMap<LocalDate, Integer> totalMap = new TreeMap<LocalDate, Integer>();
		for(String project : projects){
			String suffix = suffixMap.get(project);
			// An empty suffix means getHostType keeps the extent's own flu type.
			if(suffix ==null){
				suffix = "";
			}
			// Each project gets its own session, so the attribute types below are looked up again
			// for each project.
			Session s= new ElviraGLKSessionBuilder(new DefaultProjectDbAuthorizer.Builder(project).build()).build();
			GLKHelper glkHelper = new HibernateGLKHelper(s);
			ExtentAttributeType submissionDateAttrType =
					 glkHelper.getExtentAttributeType("Submission");
			ExtentAttributeType hostAttrType = 
				glkHelper.getExtentAttributeType("host");
			ExtentAttributeType fluType = 
				glkHelper.getExtentAttributeType("type");
			for(Extent publishedExtent : glkHelper.getExtents(submissionDateAttrType)){
				if(shouldSkip(publishedExtent, glkHelper)){
					continue;
				}
				HostType hostType = getHostType(hostAttrType, fluType,
						publishedExtent, suffix);
				LocalDate date = getDatePublished(submissionDateAttrType,
						publishedExtent);
				
				Map<LocalDate, Integer> hostMap = getHostMapFor(hostMaps,
						hostType);
				addDateToMap(date, hostMap);
				
				// Added for every extent, including extents whose host is later left out of the
				// chart.
				addDateToMap(date, totalMap);
			}
		}
		// Keyed by final cumulative count, so series are added from smallest to largest.
		Map<Integer,List<HostType>> hostsBySize = new TreeMap<Integer,List<HostType>>();
		for(Map.Entry<HostType, SortedMap<LocalDate, Integer>> entry : hostMaps.entrySet()){
			SortedMap<LocalDate, Integer> map = entry.getValue();
			// Accumulated before the size is read, so the last entry (today's date) holds the
			// final running count.
			accumulateMapValues(map);
			HostType hostType = entry.getKey();
			Host host = hostType.getHost();
			if(hostsToDisplay.contains(host)){
				// The map is never empty here, because a bucket exists only after one extent was
				// counted. For example, Avian ending at 12 and Human/A ending at 30 put Avian
				// first; equal counts share one list.
				Integer size = map.get(map.lastKey());
				if(!hostsBySize.containsKey(size)){
					hostsBySize.put(size, new ArrayList<HostType>());
				}
				hostsBySize.get(size).add(hostType);
			}else{
				System.out.println("skipping hosts "+ host +" "+ map.get(map.lastKey()));
			}
		}
		TimeSeriesCollection dataset = new TimeSeriesCollection();
    	// Iterating the TreeMap values visits counts in ascending order; within a tie, order
    	// follows the HashMap iteration of hostMaps.
    	for(List<HostType> sameSize : hostsBySize.values()){
    		for(HostType hostType : sameSize){
    			SortedMap<LocalDate, Integer> hostMap= hostMaps.get(hostType);
    			dataset.addSeries(createTimeSeriesFrom(hostType.toString(), hostMap));
    		}
    	}
    	// Total is added last, which AbstractTimeSeriesChartGenerator relies on when it paints the
    	// final series black.
    	accumulateMapValues(totalMap);
		dataset.addSeries(createTimeSeriesFrom("Total", totalMap));
		return dataset;
	}
	/**
	 * Hook for subclasses to drop extents; this implementation counts every extent.
	 */
	protected boolean shouldSkip(Extent publishedExtent, GLKHelper helper) {
		return false;
	}
	/**
	 * Each map entry becomes one daily data point; the Day is rebuilt from the LocalDate's day,
	 * month and year fields.
	 */
	private static TimeSeries createTimeSeriesFrom(String name, Map<LocalDate, Integer> map){
		TimeSeries series = new TimeSeries(name, Day.class);
		for(Map.Entry<LocalDate, Integer> entry : map.entrySet()){
			LocalDate date = entry.getKey();
			series.add(new Day(date.getDayOfMonth(), date.getMonthOfYear(), date.getYear()), entry.getValue());
		}
		return series;
	}
	/**
	 * Updates the given map so that each 
	 * {@link LocalDate} in the Map now has the sum
	 * of the value of the previous dates
	 * and the date.
	 * In addition the LAST element
	 * will be today's date with the SAME value
	 * as the previously sorted last entry.
	 * This has the effect of changing
	 * {2001/1/1=1, 2001/1/9=5, 2001/1/10=1}
	 * to 
	 * {2001/1/1=1, 2001/1/9=6, 2001/1/10=7, 2001/5/20=7}
	 * assuming the current date is 2001/5/20.
	 * @param sortedMap the map to accumulate.
	 */
	public static void accumulateMapValues(
			SortedMap<LocalDate, Integer> sortedMap) {
		int previousValue=0;
		for(Map.Entry<LocalDate, Integer> entry : sortedMap.entrySet()){
			// A put on an existing key updates the entry being visited, so entry.getValue() then
			// returns the new running sum.
			sortedMap.put(entry.getKey(), entry.getValue()+previousValue);
			previousValue = entry.getValue();
		}
		// If today already has an entry, it is overwritten with that same final value.
		sortedMap.put(new LocalDate(DateTimeUtils.currentTimeMillis()), previousValue);
	}
	
	private static void addDateToMap(LocalDate date,
			Map<LocalDate, Integer> map) {
		// Starts a new date at zero so the next line can increment it; for example, three extents
		// on one day leave 3.
		if(!map.containsKey(date)){
			map.put(date, 0);
		}
		map.put(date, map.get(date)+1);
	}
	private static HostType getHostType(
			ExtentAttributeType hostAttrType, ExtentAttributeType fluType,
			Extent publishedExtent, String suffix) {
		ExtentAttribute hostAttribute = publishedExtent.getAttribute(hostAttrType);
		// A missing host attribute passes null, which matches no enum name, so it falls back to
		// FluHost.DEFAULT (Avian), as any unknown name does.
		FluHost host = FluHost.getHostFor(hostAttribute == null ? null : hostAttribute.getValue());
		String fluTypeName = getFluType(publishedExtent.getAttribute(fluType));
		// Only Human extents take the project suffix; for example, a Human extent from swiv gets
		// the mapped label instead of A or B.
		if(host == FluHost.Human){
			if(!suffix.isEmpty()){
				fluTypeName = suffix;
			}
		}
		return new HostType(host,fluTypeName);
	}
	private static Map<LocalDate, Integer> getHostMapFor(
			Map<HostType, SortedMap<LocalDate, Integer>> hostMaps, HostType hostType) {
		if(!hostMaps.containsKey(hostType)){
			hostMaps.put(hostType, new TreeMap<LocalDate,Integer>());
		}
		return hostMaps.get(hostType);
	}
	private static String getFluType(
			ExtentAttribute attribute) {
		// When there is no type attribute, the HostType gets a null flu type name.
		if(attribute == null){
			return null;
		}
		// Only an exact "A" stays FLU_A; every other value is reported as FLU_B.
		return attribute.getValue().equals(FLU_A)?FLU_A:FLU_B;
		
	}
	private static LocalDate getDatePublished(
			ExtentAttributeType submissionDateAttrType,
			Extent publishedExtent) {
		ExtentAttribute publishedDateAtrribute = publishedExtent.getAttribute(submissionDateAttrType);
		// A missing date is logged here and then still passed on to parsing.
		if(publishedDateAtrribute==null){
			System.out.println("null submission date for "+   publishedExtent);
		}
		return parseSybaseTimeStamp(publishedDateAtrribute);
	}

	private static LocalDate parseSybaseTimeStamp(
			ExtentAttribute publishedDateAtrribute) {
		return ElviraUtil.parseDate(publishedDateAtrribute.getValue()).toLocalDate();
	}
	
}
