/*
 * Counts Influenza samples per collection and per status bin, and writes the counts for one or
 * more project databases into one HTML table. The constructor does all the work at once. It zeroes
 * the maps and keeps only the sample-tracking statuses the filter accepts. It then follows every
 * reference in those statuses to its sample and to the sample's first collection ancestor, and
 * tallies the reference against that collection's name and against the overall totals. The getters
 * hand out the filled maps, and main builds one report per project, each with its own session,
 * then merges them before rendering.
 */
package org.veltelix.glk.ctm.status;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.log4j.xml.DOMConfigurator;
import org.hibernate.CacheMode;
import org.hibernate.Session;
import org.veltelix.glk.EUID;
import org.veltelix.glk.Extent;
import org.veltelix.glk.ExtentAttribute;
import org.veltelix.glk.ExtentAttributeType;
import org.veltelix.glk.ExtentType;
import org.veltelix.glk.ctm.CTMHelper;
import org.veltelix.glk.ctm.CTMSessionExtension;
import org.veltelix.glk.ctm.GLKCTMHelper;
import org.veltelix.glk.ctm.HibernateCTMHelper;
import org.veltelix.glk.ctm.Reference;
import org.veltelix.glk.ctm.ReferenceStatus;
import org.veltelix.glk.ctm.status.reporter.HtmlTableStatusReporter;
import org.veltelix.glk.ctm.status.reporter.NullStatusReportFilter;
import org.veltelix.glk.ctm.status.reporter.StatusReporter;
import org.veltelix.glk.elvira.ElviraSessionExtension;
import org.veltelix.glk.elvira.ExtentTypeName;
import org.veltelix.glk.elvira.SampleExtent;
import org.veltelix.glk.helpers.GLKHelper;
import org.veltelix.glk.helpers.HibernateGLKHelper;
import org.veltelix.glk.session.AnnotationSessionService;
import org.veltelix.glk.session.JDBCSessionExtension;
import org.veltelix.glk.session.SessionService;
import org.veltelix.glk.session.SybaseDatabaseConfig;
import org.veltelix.glk.session.UnpooledSessionExtension;
import org.joda.time.Period;

/**
 * {@code FluStatusReport} implements the {@link StatusReport} interface
 * for status reports for Influenza samples.
 * 
 * 
 * @see StatusReportFactory
 */
public class FluStatusReport implements StatusReport<FluStatusBin>{
	
	/**
	 * Map of each status bin to its total count across all collections.
	 */
    private Map<FluStatusBin,Integer> totalMap;
    
    /**
     * Map of collection names to the map the contains the counts for each 
     * status bin that collection has.
     */
    private Map<String,Map<FluStatusBin, Integer>> collectionMap;
    
    /**
     * Collection name to investigator, read from the collection's "pi" attribute the first time
     * the name is seen, or "UNKNOWN" when that attribute is absent.
     */
    private Map<String, String> collectionToPi;

    /**
     * Collection name to a page name made of the collection's reference code plus ".shtml", also
     * set only when the name is first seen.
     */
    private Map<String, String> links;
    
    /**
     * Collection name to the integer value of its "expected_total" attribute, or 0 when that
     * attribute is absent; it is rewritten for every counted sample of the collection.
     */
    private Map<String, Integer> plannedSizeMap;
    /**
     * Collection name to "Completed" or "Ongoing", taken from the collection's "status" attribute
     * and rewritten for every counted sample, like the planned sizes.
     */
    private Map<String, String> completionMap;
    /**
     * Decides by status name which reference statuses are counted at all.
     */
    private StatusFilter filter;
    

    @Override
    public Map<String, Integer> getPlannedSizeMap() {
        return plannedSizeMap;
    }

    @Override
    public Map<String, String> getCompletionMap() {
        return completionMap;
    }

    /**
     * The maps must exist before calculateStatus runs, because it only fills and increments them.
     * All database reads happen here, so a constructed report needs no open session afterwards.
     */
    public FluStatusReport(GLKCTMHelper helper, StatusFilter filter) {
        this.filter = filter;
        initalizeMaps();
        calculateStatus(helper);
    }

    

	/**
     * Perform the work to calculate all the status counts.
     * @param helper
     */
    private void calculateStatus(GLKCTMHelper helper) {
        CTMHelper ctmHelper = helper.getCtmHelper();
        GLKHelper glkHelper= helper.getGlkHelper();
        List<ReferenceStatus> filteredStatuses = generateFilteredStatuses(ctmHelper);
        for(ReferenceStatus status : filteredStatuses){
        	// The bin found for this status name is the counter that every reference in this
        	// status increases.
        	FluStatusBin statusBin = FluStatusBin.getStatusBinFor(status.getName());
            
        	//all samples for cur status across all contracts
            Set<Reference> referencesForStatus = ctmHelper.getReferencesBy(status);
            
            // These attribute types are looked up again for each status; below they are only used
            // to read and test attributes of collections.
            ExtentType collectionType = glkHelper.getExtentType(ExtentTypeName.COLLECTION);
            ExtentAttributeType commonName = glkHelper.getExtentAttributeType("common_name");
            ExtentAttributeType deprecatedCollection = glkHelper.getExtentAttributeType("deprecated");
            ExtentAttributeType plannedSize = glkHelper.getExtentAttributeType("expected_total");
            ExtentAttributeType collectionStatus = glkHelper.getExtentAttributeType("status");
            ExtentAttributeType investigator = glkHelper.getExtentAttributeType("pi");
            for(Reference reference: referencesForStatus){
            	EUID extentId = reference.getExtentId();
            	// References with no extent id, or whose extent is not found, are skipped and
            	// counted nowhere; a found extent is cast to SampleExtent, so any other extent
            	// type throws ClassCastException.
            	if(extentId!=null){
            		SampleExtent sample =(SampleExtent) glkHelper.getExtent(extentId);
            		if(sample !=null){
            			// Each sample is credited to its nearest ancestor of collection type, and
            			// that collection's reference code becomes both the fallback name and the
            			// link base.
            			Extent collection = sample.getFirstParentWhoseTypeIs(collectionType);
            			String collectionCode = collection.getReference();
            	        // A collection carrying the "deprecated" attribute is skipped whatever the
            	        // attribute's value, so none of its samples reach any map.
            	        if(!collection.hasAttribute(deprecatedCollection)){
	            			ExtentAttribute institutionAttribute =collection.getAttribute(commonName);
            	            // Rows are keyed by the trimmed common name, so two collections with
            	            // the same common name merge into one row and keep the investigator
            	            // and link of the first one seen.
            	            String collectionName = institutionAttribute==null?collectionCode: institutionAttribute.getValue().trim();
            	            if(collectionMap.containsKey(collectionName)){
            	                Map<FluStatusBin, Integer> statusMap = collectionMap.get(collectionName);
            	                // The lookup cannot return null, because every bin map is created
            	                // with all bins set to 0.
            	                statusMap.put(statusBin, statusMap.get(statusBin)+1);
            	            }else{
            	                // For the first sample of a collection, a fresh zeroed map gets
            	                // this bin set to 1; for example, a first sample whose status
            	                // falls in bin B gives {B=1, every other bin 0}.
            	                Map<FluStatusBin, Integer> newStatusMap = createNewStatusBinMap();
            	                newStatusMap.put(statusBin, 1);
            	                collectionMap.put(collectionName, newStatusMap);
            	                
            	                ExtentAttribute investigatorAttribute =collection.getAttribute(investigator);
            	                String investigatorsName = investigatorAttribute==null?"UNKNOWN": investigatorAttribute.getValue();
            	                collectionToPi.put(collectionName, investigatorsName);
            	                links.put(collectionName, collectionCode+".shtml");
            	            }
            	            if(!totalMap.containsKey(statusBin)){
            	            	totalMap.put(statusBin, 0);
            	            }
            	            // Each sample counted for a collection is also counted once here, so
            	            // each bin's total equals the sum of that bin over all collections.
            	            totalMap.put(statusBin, totalMap.get(statusBin)+1);
                            // Completion and planned size are rewritten for every counted sample.
                            // They come from the same collection each time, so the value only
                            // changes when two collections share a name, and then the last one
                            // processed wins.
                            String currentCollectionStatus = getCurrentCollectionStatus(collection.getAttribute(collectionStatus));
                            completionMap.put(collectionName, currentCollectionStatus);
                            Integer currentPlannedSize = getPlannedSize(collection.getAttribute(plannedSize));
                            plannedSizeMap.put(collectionName,currentPlannedSize);
            	        }
            		}
            	}
            }
        }
        // Prints each collection's completion state and planned size to standard output.
        System.out.println("done project");
        for(Map.Entry<String,String> statusEntry :completionMap.entrySet()){
        	System.out.println(statusEntry.getKey() +" : "  + statusEntry.getValue()+ "  " + plannedSizeMap.get(statusEntry.getKey()));
        }
      
        
        
    }
    
    /**
     * Keeps, in the order the helper returns them, only the statuses whose name the filter
     * accepts; if none pass, nothing is counted and every map stays zeroed.
     */
    private List<ReferenceStatus> generateFilteredStatuses(CTMHelper ctmHelper) {
    	List<ReferenceStatus> result= new ArrayList<>();
        for(ReferenceStatus status: ctmHelper.getReferenceStatuses()){
            	if(filter.accept(status.getName())){
            		result.add(status);
            	}
        }
        return result;
    }



    /**
     * A missing attribute counts as a planned size of 0. A present value is trimmed and parsed, so
     * a value such as "n/a" throws NumberFormatException out of the constructor.
     */
    private Integer getPlannedSize(ExtentAttribute attribute) {
    	if(attribute == null){
            return 0;
        }
        return Integer.parseInt(attribute.getValue().trim());
        
	}



	/**
	 * Only a case-insensitive "Completed", such as "COMPLETED", maps to "Completed"; a missing
	 * attribute or any other value, such as "done", gives "Ongoing".
	 */
	private String  getCurrentCollectionStatus(ExtentAttribute attribute) {
		if(attribute == null){
			return "Ongoing";
		}
        return "Completed".equalsIgnoreCase(attribute.getValue()) ? "Completed" :"Ongoing";
	}



	/**
	 * The EnumMap keeps bins in their declaration order, and zeroing every bin lets
	 * calculateStatus increment counts without null checks.
	 */
	private Map<FluStatusBin, Integer> createNewStatusBinMap() {
        Map<FluStatusBin, Integer> newStatusMap = new EnumMap<FluStatusBin, Integer>(FluStatusBin.class);
        initializeStatusMap(newStatusMap);
        return newStatusMap;
    }
    
    /**
     * collectionMap is a TreeMap, so collections come out sorted by name; the totals start with
     * every bin at 0, so bins with no samples still appear.
     */
    private void initalizeMaps() {
        totalMap = new EnumMap<FluStatusBin, Integer>(FluStatusBin.class);
        collectionMap = new TreeMap<String, Map<FluStatusBin,Integer>>();
        collectionToPi = new HashMap<>();
        links = new HashMap<>();
        plannedSizeMap = new HashMap<>();
        completionMap = new HashMap<>();
        initializeStatusMap(totalMap);
    }
    
    

    @Override
    public Map<String, Map<FluStatusBin, Integer>> getStatusReport() {
        return collectionMap;
    }

    @Override
    public Map<FluStatusBin, Integer> getTotalsReport() {
       return totalMap;
    }
    
    /**
     * Puts 0 for every FluStatusBin value, overwriting any counts already in the given map.
     */
    private synchronized void initializeStatusMap(Map<FluStatusBin, Integer> totalMap) {
        for(FluStatusBin statusBin : FluStatusBin.values()){
        	totalMap.put(statusBin, 0);
        }
    }

    
    @Override
    public List<FluStatusBin> getStatusOrder() {
    	
        return FluStatusBin.getSortOrder();
    }
    
    /**
     * The arguments are positional: database server, comma-separated project names, output file
     * path, and an optional comma-separated list of status names. If any of the first three is
     * missing, ArrayIndexOutOfBoundsException is thrown. The elapsed run time is printed as a Joda
     * Period.
     */
    public static void main(String[] args) throws IOException {
    	long startTime = System.currentTimeMillis();
    	URL logConfig = FluStatusReport.class.getClassLoader().getResource("log4j.xml");
        DOMConfigurator.configure(logConfig); 
        
        String server = args[0];
        String projects = args[1];
        String outputPath = args[2];
        StatusFilter filter = generateFilter(args.length<4? null : args[3]);
        List<StatusReport<FluStatusBin>> reports = new ArrayList<>();
        // Produces one report per project, all on the same server and with the same filter; for
        // example "flu1,flu2" gives two reports that combineStatusReports merges into one table.
        for(String project :Arrays.asList(projects.split(","))){
            reports.add(generateFluStatusReport(server, project,filter));
        }
        
        OutputStream out = new FileOutputStream(outputPath);
        StatusReporter<FluStatusBin> reporter = new HtmlTableStatusReporter<>(new NullStatusReportFilter<FluStatusBin>(), out);
        
        reporter.report(StatusReportFactory.combineStatusReports(reports, FluStatusBin.class));    
        out.close();
        
        long endTime = System.currentTimeMillis();
		System.out.println(new Period(endTime - startTime));
    }
    
    /**
     * A null or blank list gives a NullStatusFilter. Otherwise the list is split on commas without
     * trimming, so "A, B" yields "A" and " B".
     */
    private static StatusFilter generateFilter(String statusList){
        if(statusList == null || statusList.trim().isEmpty()){
            return new NullStatusFilter();
        }
        return new DefaultFluStatusFilter(statusList.split(","));
                
    }
    
    /**
     * Opens a dedicated session for one project on the server. The report computes everything
     * inside its constructor, so the session can be closed as soon as the report exists.
     */
    private static StatusReport<FluStatusBin> generateFluStatusReport(
            String server, String project,StatusFilter filter) {
        SessionService sessionService = new AnnotationSessionService("hibernate.cfg.base.xml");
        sessionService.setDatabaseConfig(new SybaseDatabaseConfig(server, project));
        sessionService.setAuthentication("DB_USER", "DB_PASSWORD");
        sessionService.useSQLEcho(false);
        sessionService.addExtension(new ElviraSessionExtension());
        sessionService.addExtension(new CTMSessionExtension());
        sessionService.addExtension(new UnpooledSessionExtension());
        sessionService.addExtension(new JDBCSessionExtension());
        Session session= sessionService.getSessionFactory().openSession();
        // CacheMode.IGNORE keeps this session from interacting with Hibernate's second-level cache
        // while it reads every sample.
        session.setCacheMode(CacheMode.IGNORE);
        GLKCTMHelper helper = new GLKCTMHelper(new HibernateGLKHelper(session), new HibernateCTMHelper(session));
        StatusReport<FluStatusBin> report =new FluStatusReport(helper,filter);
        session.close();
        return report;
    }

    @Override
    public Map<String, String> getCollectionToPi() {
    	return collectionToPi;
    }

	@Override
	public Map<String, String> getLinks() {
		return links;
	}

	
   
}
