/*
 * Parses Sanger read names with fixed regular expressions to recover a run character, region,
 * plate id, well, sequence code, direction and duplicate letter. It also tallies per-well forward
 * and reverse primer success from the reads found on a plate. At class load, a static block reads
 * a classpath properties resource that supplies a service account and a base directory. That
 * directory later supplies per-project region number and region name files, with single-region
 * defaults when a file is absent. Plate and well iterators feed reads into the report builder,
 * which fills one builder map for the whole run and one per sheet, notifies listeners for each
 * counted read, and returns the reports. Spreadsheet fill styles, multi-format date parsing and
 * primer data stores for an amplicon's cloning system round out the helpers.
 */
package org.veltelix.glk.elvira;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.veltelix.TigrUtil;
import org.veltelix.commonx.auth.DefaultJCVIAuthorizer;
import org.veltelix.commonx.auth.JCVIAuthorizer;
import org.veltelix.glk.Assembly;
import org.veltelix.glk.Basecalls;
import org.veltelix.glk.CloningSystem;
import org.veltelix.glk.Extent;
import org.veltelix.glk.ExtentAttribute;
import org.veltelix.glk.ExtentAttributeType;
import org.veltelix.glk.ExtentType;
import org.veltelix.glk.Feature;
import org.veltelix.glk.GlkSequence;
import org.veltelix.glk.ImmutableWell;
import org.veltelix.glk.Library;
import org.veltelix.glk.Plate;
import org.veltelix.glk.SangerTrash;
import org.veltelix.glk.SequenceDirection;
import org.veltelix.glk.SequenceRead;
import org.veltelix.glk.TrimSequence;
import org.veltelix.glk.Well;
import org.veltelix.glk.elvira.flu.report.SequenceSuccessDecider;
import org.veltelix.glk.elvira.report.PrimerSuccessReport;
import org.veltelix.glk.elvira.report.success.SuccessEvent;
import org.veltelix.glk.elvira.report.success.SuccessListener;
import org.veltelix.glk.helpers.GLKHelper;
import org.veltelix.glk.helpers.HibernateGLKHelper;
import org.veltelix.jillion.assembly.AssembledRead;
import org.veltelix.jillion.core.datastore.DataStoreUtil;
import org.veltelix.jillion.core.io.IOUtil;
import org.veltelix.jillion.core.residue.nt.NucleotideSequence;
import org.veltelix.jillion.core.residue.nt.NucleotideSequenceBuilder;
import org.veltelix.jillion.core.residue.nt.NucleotideSequenceDataStore;
import org.veltelix.jillion.core.util.iter.StreamingIterator;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public final class ElviraUtil {

	public static final JCVIAuthorizer GLK_ADMIN = new DefaultJCVIAuthorizer.UncloseableJCVIAuthorizer("glk_admin", "GLK_ADMIN_PASSWORD".toCharArray());
	
	/**
	 * Assigned exactly once in the static block from the two service-account properties; if either
	 * key is missing, class initialisation fails with IllegalStateException before any method can
	 * be used.
	 */
	public static final JCVIAuthorizer GLK_EMAIL_SERVICE_ACCOUNT;
	
	/**
	 * Boxed key for the version 1 basecalls in the map returned by getBasesByVersion.
	 */
	private static final Integer ONE = 1;
	
	/**
	 * Base directory for the per-project region properties files, read from the elvira.etc.dir
	 * property during class initialisation.
	 */
	private static final File ELVIRA_ETC_DIR;
	/**
	 * parseDate tries these in list order and returns the first successful parse, so a string that
	 * fits several patterns is read by the earliest one.
	 */
	private static final List<DateTimeFormatter> KNOWN_ELVIRA_DATE_FORMATS = 
		Arrays.asList(ISODateTimeFormat.dateTimeParser(),
				DateTimeFormat.forPattern("dd-MMM-yyyy"),
				DateTimeFormat.forPattern("MM/dd/yy"),
				DateTimeFormat.forPattern("MMM-yyyy"),
				DateTimeFormat.forPattern("MMM d yyyy HH:mm:ss"),
				DateTimeFormat.forPattern("MMM d yyyy hh:mmaa"),
				DateTimeFormat.forPattern("MMM d yyyy HH:mm:ss 'EST")
				
				);
	
	static{
		// A missing resource gives a null stream, which makes load fail; the catch below turns any
		// such failure into an IllegalStateException, so the class cannot initialise without this
		// resource.
		InputStream in = ElviraUtil.class.getResourceAsStream("/glkLib.config");
       final Properties props = new Properties();
    	try {
    		props.load(in);
    	} catch (Exception e) {
    		throw new IllegalStateException(
    				"error getting mail host",
    				e);
    	}finally{
    		IOUtil.closeAndIgnoreErrors(in);
    	}
    	
    	// Each key is checked before use because getProperty would return null and the toCharArray
    	// call below would then throw a less descriptive NullPointerException.
    	if(!props.containsKey("glk.serviceAccount.user")){
    		throw new IllegalStateException("could not read property 'glk.serviceAccount.user'");
    	}
    	if(!props.containsKey("glk.serviceAccount.pass")){
    		throw new IllegalStateException("could not read property 'glk.serviceAccount.pass'");
    	}
    	GLK_EMAIL_SERVICE_ACCOUNT = new DefaultJCVIAuthorizer.UncloseableJCVIAuthorizer(props.getProperty("glk.serviceAccount.user"), props.getProperty("glk.serviceAccount.pass").toCharArray()); 
    	
		if(!props.containsKey("elvira.etc.dir")){
    		throw new IllegalStateException("could not read property 'elvira.etc.dir");
    	}
    	ELVIRA_ETC_DIR = new File(props.getProperty("elvira.etc.dir"));
	   
	}
	private ElviraUtil() {
		// private constructor
	}
	
	/**
	 * Forward means the name ends in F, optionally followed by M or a digit 1-9 and then one
	 * optional capital letter, with a character other than F or R before the F; e.g.
	 * "ABCDX01P05A03SEG4F2B" ends "4F2B" and counts as forward.
	 */
	private static Pattern forwardPattern = Pattern.compile(".*[^FR]F[M1-9]?[A-Z]?$");
    /**
     * Group 1 captures the optional trailing capital letter that marks a repeated read; it is
     * empty when the name has no such letter.
     */
    private static Pattern duplicationPattern = Pattern.compile(".*[^FR][F|R][M1-9]?([A-Z]?)$");
    /**
     * After four skipped characters: group 1 is one run character, group 2 the two-digit region,
     * group 3 a capital letter plus two digits (plate id), and groups 4 and 5 the row (A-H, X or
     * Z) and two-digit column; e.g. "ABCDX01P05A03..." gives X, 01, P05, A and 03.
     */
    private static Pattern templatePattern = Pattern.compile("^.{4}(.)(\\d{2})([A-Z]\\d{2})([A-HXZ])(\\d{2}).*");
    /**
     * Same prefix as templatePattern, then group 6 is the shortest non-space code that still lets
     * the direction and suffix fit; e.g. "ABCDX01P05A03SEG4F2B" gives code "SEG4", direction F,
     * optional digit 2 and letter "B" in group 8.
     */
    private static Pattern seqnamePattern = Pattern.compile("^.{4}(.)(\\d{2})([A-Z]\\d{2})([A-HXZ])(\\d{2})(\\S+?)([F|R])[M1-9]?([A-Z]?)$");
    /**
     * Closure names carry the literal T00 where a template name has its plate id and well; here
     * group 3 is the code, group 4 the direction and group 5 the trailing letter.
     */
    private static Pattern CLOSURE_READ_NAME_PATTERN = Pattern.compile("^.{4}(.)(\\d{2})T00(\\S+?)([F|R])[M1-9]?([A-Z]?)$");
    
    private static final SangerTrash M_TRASH = SangerTrash.getTrashByCode('M');
    /**
     * Used with find, but the leading ^ anchor still limits the test to the start of the id: one
     * digit followed by IONJCVI_.
     */
    public static Pattern JCVI_ION_TORRENT_NAME_PATTERN = Pattern.compile("^(\\d)IONJCVI_.*");
    
    public static boolean isIonTorrentRead(String readId){
    	Matcher matcher =JCVI_ION_TORRENT_NAME_PATTERN.matcher(readId);
    	return matcher.find();
    }
    
    /**
     * Used in place of the cloning system's trim sequences when that system is named CUSTOM.
     */
    public static NucleotideSequence M13_FORWARD_PRIMER = new NucleotideSequenceBuilder("TGTAAAACGACGGCCAGT").build();
    public static NucleotideSequence M13_REVERSE_PRIMER =new NucleotideSequenceBuilder("CAGGAAACAGCTATGACC").build();
    /**
     * Length of the name prefix that binByClone groups on; reads whose names share their first 13
     * characters land in the same bin.
     */
    public static final int CLONE_NAME_PREFIX_LENGTH = 13;
	/**
	 * Any name that fails forwardPattern, including names in no recognised format, is reported as
	 * REVERSE; this method never returns NONE or UNKNOWN.
	 */
	public static SequenceDirection getSequenceDirectionFor(String sequenceName){
        Matcher matcher = forwardPattern.matcher(sequenceName);
        if(matcher.matches()){
            return SequenceDirection.FORWARD;
        }
        return SequenceDirection.REVERSE;
    }
    
    
    /**
     * Get the sequence code from the sequence name.
     * @param sequenceName the name of the sequence.
     * @return the code of the sequence if we can parse it
     * or {@code null} if the sequence can not be recognized.
     */
    public static String getSequenceCodeFor(String sequenceName){
    	// The template form is tried first, and the closure form only when it fails to match.
    	Matcher matcher = seqnamePattern.matcher(sequenceName);
    	if(matcher.matches()){
    		return matcher.group(6);
    	}
    	Matcher closureMatcher =CLOSURE_READ_NAME_PATTERN.matcher(sequenceName);
    	if(closureMatcher.matches()){
    		return closureMatcher.group(3);
    	}
    	return null;
    }
    /**
     * Get the region code from the sequence name.
     * @param sequenceName the name of the sequence.
     * @return the region of the sequence or {@code null} if we
     * can not recognize the sequence.
     */
    public static String getRegionFor(String sequenceName){
    	 // In both forms the region is the two digits right after the run character, e.g. "01" in
    	 // "ABCDX01...".
    	 Matcher matcher = seqnamePattern.matcher(sequenceName);
    	 if(matcher.matches()){
    		 return matcher.group(2);
    	 }
    	 Matcher closureMatcher =CLOSURE_READ_NAME_PATTERN.matcher(sequenceName);
    	 if(closureMatcher.matches()){
    		 return closureMatcher.group(2);
    	 }
    	 return null;
    }
    
    /**
     * Maps the trailing letter to a zero-based index: 'A' gives 0, 'B' 1, 'C' 2. A name with no
     * letter, or one that does not match, also gives 0, so it cannot be told apart from an 'A'.
     */
    public static int getDuplicationIndexFor(String sequenceName){
        Matcher matcher = duplicationPattern.matcher(sequenceName);
        if(matcher.matches()){
            String duplicationLetter= matcher.group(1);
            if(duplicationLetter==null || duplicationLetter.isEmpty()){
                return 0;
            }
            return duplicationLetter.charAt(0) - 'A';
        }
        return 0;
    }
    
    /**
     * Only templatePattern is needed here, so the name need not end in a direction. Names that
     * fail it but match the closure form get the constant "T00".
     */
    public static String getPlateIdFor(String sequenceName){
    	 Matcher matcher = templatePattern.matcher(sequenceName);
    	 if(matcher.matches()){
    		 return matcher.group(3);
    	 }
    	 Matcher closureMatcher =CLOSURE_READ_NAME_PATTERN.matcher(sequenceName);
    	 if(closureMatcher.matches()){
    		 return "T00";
    	 }
    	 return null;
    }
    
    /**
     * Returns the single character after the first four, taken from whichever of the two forms
     * matches first.
     */
    public static String getPCRRunFor(String sequenceName){
   	 Matcher matcher = templatePattern.matcher(sequenceName);
   	 if(matcher.matches()){
   		 return matcher.group(1);
   	 }
   	 Matcher closureMatcher =CLOSURE_READ_NAME_PATTERN.matcher(sequenceName);
	 if(closureMatcher.matches()){
		 return closureMatcher.group(1);
	 }
   	 return null;
   }
    
    /**
     * Accepts any tail after the well, so names without a direction suffix still count, as do
     * closure-form names.
     */
    public static boolean isElviraSangerRead(String sequenceName){
    	Matcher matcher = templatePattern.matcher(sequenceName);
    	return matcher.matches() || isElviraClosureRead(sequenceName);
    }
    
    public static boolean isElviraClosureRead(String sequenceName){
    	return CLOSURE_READ_NAME_PATTERN.matcher(sequenceName).matches();
    }
    
    /**
     * Builds the well name from the row letter and the column, e.g. "A03"; returns null when
     * templatePattern does not match.
     */
    public static Well getWellFor(String sequenceName){
    	 Matcher matcher = templatePattern.matcher(sequenceName);
    	 if(matcher.matches()){
    		 return new Well(matcher.group(4) +matcher.group(5));
    	 }
    	 return null;
    }
    /**
     * Groups the read names into clusters of related reads
     * that share the same clone prefix of
     * {@link #CLONE_NAME_PREFIX_LENGTH} characters.
     * @param seqnames the list of sequence names.
     * @return a {@link Map} where each key is a clone prefix
     * and the value is a {@link Set} of all sequence names
     * that begin with that prefix.
     */
    public static Map<String, Set<String>> binByClone(Iterable<String> seqnames){
 		return TigrUtil.binByClone(seqnames, CLONE_NAME_PREFIX_LENGTH);
 	}
    
    public static <P extends AssembledRead> Map<String, Set<P>> binByClone(StreamingIterator<P> readIterator){
 		return TigrUtil.binByClone(readIterator, CLONE_NAME_PREFIX_LENGTH);
 	}
    /**
     * Reads are collected eagerly in the constructor. Every read from a library that uses this
     * well's cloning system is kept when the plate id and well parsed from its name equal the
     * plate's name and this well's position.
     */
    public static class SequencesFromWellIterator implements Iterator<GlkSequence>{

		 
		/**
		 * Iterator over the reads gathered in the constructor; the constructor either assigns it
		 * or throws.
		 */
		private final Iterator<SequenceRead> readIterator;
		/**
		 * Scans every read of every extent of every library that shares the well's cloning system
		 * and parses each read name. The cost therefore grows with all of those reads, not only
		 * this well's.
		 */
		SequencesFromWellIterator(Well well, GLKHelper helper){
			Plate plate = well.getPlate();
			if(plate ==null){
				throw new IllegalStateException("well must be linked to plate");
			}
			List<SequenceRead> reads = new ArrayList<SequenceRead>();
			for(Library library : helper.getLibrariesThatHaveCloningSystem(well.getCloningSystem())){
				for(Extent extent : helper.getExtentsThatBelongToLibrary(library)){
					for(SequenceRead seqRead : extent.getAllSequences()){
						String plateId =getPlateIdFor(seqRead.getName());
						Well readWell = getWellFor(seqRead.getName());
						// The plate name is compared first so a null plateId from an unparseable
						// name simply fails the test; the readWell null check covers the same case
						// for the well.
						if(plate.getName().equals(plateId) && readWell !=null && readWell.getIndex()==well.getIndex()){
							reads.add(seqRead);
						}
					}
				}
			}
			readIterator = reads.iterator();
		}
		
		@Override
		public boolean hasNext() {
			if(readIterator==null){
				return false;
			}
			return readIterator.hasNext();
		}

		@Override
		public GlkSequence next() {
			// Unwraps each matching read into its sequence; once the reads run out, the underlying
			// list iterator throws NoSuchElementException.
			return readIterator.next().getSequence();
		}

		@Override
		public void remove() {
			
		}
    	
    }
    /**
     * Reads "<project>.regionNumbers.properties" under the base directory as region name to
     * number, trimming each value, so "SEG4= 4 " gives SEG4 to 4. A missing file gives MAIN and
     * MAN, both 1. Only IOException is wrapped, so a non-numeric value escapes as
     * NumberFormatException.
     */
    public static Map<String, Integer> getRegionNumbersFor(String project){
    	Map<String, Integer> map = new HashMap<String, Integer>();
    	File propFiles = new File(ELVIRA_ETC_DIR, String.format("%s.regionNumbers.properties", project));

    	if(!propFiles.exists()){
    		map.put("MAIN",1);
    		map.put("MAN", 1);
    	}else{
        	InputStream in =null;
    		try {
				in = new FileInputStream(propFiles);
				Properties props = new Properties();
	        	props.load(in);
	        	for(Map.Entry<Object, Object> entry : props.entrySet()){
	        		
	        		map.put(entry.getKey().toString(), Integer.parseInt(entry.getValue().toString().trim()));
	        	}
			} catch (IOException e) {
				throw new IllegalStateException("could not read region numbers", e);
			}finally{
				IOUtil.closeAndIgnoreErrors(in);
			}
        	
    	}
    	
    	return map;
    }
    
    /**
     * Values are collected into a set, so region names repeated across numbers appear once; a
     * project with no names file yields just MAIN.
     */
    public static Set<String> getCanonicalRegionNamesFor(String project){
    	return new HashSet<String>(getCanonicalRegionNumberMapFor(project).values());
    }
    /**
     * Reads "<project>.regionNames.properties" as region number to name, the reverse of
     * getRegionNumbersFor. A missing file returns {1=MAIN} at once. Otherwise each key is parsed
     * with Integer.valueOf, so a non-numeric key throws NumberFormatException, and each name is
     * trimmed.
     */
    public static Map<Integer,String> getCanonicalRegionNumberMapFor(String project){
    	Properties props = new Properties();
    	File propFiles = new File(ELVIRA_ETC_DIR, String.format("%s.regionNames.properties", project));
    	if(!propFiles.exists()){
    		Map<Integer,String> unsegmented = new HashMap<Integer, String>(1);
    		unsegmented.put(1,  "MAIN");
    		return unsegmented;
    	}else{
    		InputStream in =null;
    		try{
    			in = new FileInputStream(propFiles);
        		props.load(in);
        	} catch (IOException e) {
    			throw new IllegalStateException("could not read region numbers", e);
    		}finally{
    			IOUtil.closeAndIgnoreErrors(in);
    		}
    		
    	}
    	Map<Integer,String> segmented = new HashMap<Integer, String>();
    	for(Map.Entry<Object, Object> entry : props.entrySet()){
    		
    		segmented.put(Integer.valueOf(entry.getKey().toString()), entry.getValue().toString().trim());
    	}
    	
    	return segmented;
    }
    
    /**
     * Chains one SequencesFromWellIterator per well in the plate's own well order. Each of those
     * rescans the libraries, so a plate with N wells performs N full scans.
     */
    public static class SequencesFromPlateIterator implements Iterator<GlkSequence>{
    	private Iterator<Well> wellIterator;
    	private Iterator<GlkSequence> sequenceIterator;
    	private GLKHelper helper;
    	public SequencesFromPlateIterator(Plate plate, GLKHelper helper){
    		this.helper = helper;
    		wellIterator = plate.getWells().iterator();
    		// Primes the first well so hasNext can work at once; a plate with no wells leaves
    		// sequenceIterator null and the iterator empty.
    		nextWell();
    	}
    	
    	private void nextWell(){
    		if(wellIterator.hasNext()){
    			sequenceIterator = new SequencesFromWellIterator(wellIterator.next(), helper);
    		}else{
    			sequenceIterator=null;
    		}
    	}
		
    	@Override
		public boolean hasNext() {
			if(sequenceIterator==null){
				return false;
			}
			boolean hasNext =sequenceIterator.hasNext();
			if(hasNext){
				return true;
			}
			// When the current well is exhausted, moves to the next well and checks again by
			// recursion; each consecutive empty well adds one nested call.
			nextWell();
			return hasNext();
		}

		@Override
		public GlkSequence next() {
			// Calling hasNext first is what advances past exhausted wells before reading the next
			// sequence.
			if(hasNext()){
				return sequenceIterator.next();
			}
			throw new NoSuchElementException();
		}

		@Override
		public void remove() {
			//do nothing
			
		}
    	
    }
	 /**
	  * Formats the version number as a plate name (5 becomes "T05"), looks it up, and streams all
	  * of that plate's reads into the report builder under the plate name; an unknown plate throws
	  * IllegalArgumentException.
	  */
	 public static Collection<PrimerSuccessReport> getWellMapForPlateFromPlateTable(int plateVersion, 
			 HibernateGLKHelper helper, List<SuccessListener> listeners, 
			 SequenceFilter sequenceFilter){
			
			
			String plateVersionAsString = generatePlateVersionStringFor(plateVersion);
			Plate plate = helper.getPlate(plateVersionAsString);
			if(plate==null){
				throw new IllegalArgumentException("plate does not exist");
			}
			Iterator<GlkSequence> iter = new SequencesFromPlateIterator(plate, helper);
			return generatePrimerSuccessReportFor(iter, plateVersionAsString, helper, listeners, sequenceFilter);
		}

	/**
	 * Per-well tally driven by the given decider. A successful read records its version 1 average
	 * quality and its CLR and CLV features, while a failed read records only its direction; no
	 * filter, trash code or assembly check is applied here.
	 */
	public static PrimerSuccess createSucessFor(Well well, GLKHelper helper, SequenceSuccessDecider successDecider) {
		Iterator<GlkSequence> sequences = new SequencesFromWellIterator(well, helper);
		
		PrimerSuccess.Builder successBuilder = new PrimerSuccess.Builder(well);
        while(sequences.hasNext()){
            GlkSequence sequence = sequences.next();
            SequenceDirection dir = sequence.getSequenceRead().getDirection();
            if(successDecider.isSuccessful(sequence)){
            	 Basecalls version1Basecalls = sequence.getBasesByVersion().get(ONE);
                 Double averageQuality = version1Basecalls.getAverageQuality();
                 Map<Feature.Type, Feature> features = sequence.getFeaturesByType();
                 Feature clr = features.get(Feature.Type.CLR);
                 Feature clv = features.get(Feature.Type.CLV);
                 
                 successBuilder.addSuccess(dir, averageQuality, clr, clv);
            }else{
            	successBuilder.addFailure(dir);
            }
        }
       
		return successBuilder.build();
	}
	    
	    /**
	     * A read is counted only if it passes the filter, matches seqnamePattern, is not trashed
	     * with code M, and has a sequence read and a library. It counts as a success only when a
	     * current assembly for its sample contains it. Each counted read updates the whole-run
	     * builder and its sheet's builder, then fires one event.
	     */
	    public static Collection<PrimerSuccessReport> generatePrimerSuccessReportFor(Iterator<GlkSequence> sequences, String reportName, HibernateGLKHelper helper, List<SuccessListener> listeners, SequenceFilter sequenceFilter){
	        Map<Well, PrimerSuccess.Builder> successMap = new HashMap<Well,PrimerSuccess.Builder>();
	        Map<String, Map<Well, PrimerSuccess.Builder>> byTypeMap = new HashMap<String, Map<Well, PrimerSuccess.Builder>>();
	        // Attribute and extent types are looked up once before the loop rather than for every
	        // read.
	        ExtentAttributeType subType = helper.getExtentAttributeType("subtype");
			ExtentAttributeType hostType = helper.getExtentAttributeType("host");
			ExtentType sampleType = helper.getExtentType(ExtentTypeName.SAMPLE);
	        while(sequences.hasNext()){
	            GlkSequence seq = sequences.next();
	            if(sequenceFilter.accept(seq)){
	            	
	            
	            String name = seq.getName();
	            Matcher matcher = seqnamePattern.matcher(name);
	            if (matcher.matches()) {
	                // Row and column come from the well part of the name, e.g. "A03".
	                int[] coords = Well.getCoordinatesForName(matcher.group(4) + matcher.group(5));
	                SequenceRead sequenceRead = seq.getSequenceRead();
	                // Reads trashed with code M, or with no sequence read, are skipped: they add
	                // no tally and fire no event.
	                if(seq.getTrash() == M_TRASH || sequenceRead==null){
	                	continue;
	                }
	                
	                
	                SequenceDirection dir = sequenceRead.getDirection();
	                Extent amplicon = sequenceRead.getExtent();
	                // The sample's reference must be an integer string, because it is parsed as
	                // the id below; any other value throws NumberFormatException.
	                Extent sample = amplicon.getFirstParentWhoseTypeIs(sampleType);
	               
	                Library library = amplicon.getLibrary();
	                if(library==null){
	                	continue;
	                }
	                // Starts as failed and flips only when some current assembly contains the
	                // read, so a sample with no current assemblies marks every one of its reads as
	                // failed.
	                boolean isTrash=true;
	                int bac_id= Integer.parseInt(sample.getReference());
	        		
	                for(Assembly assembly : helper.getCurrentAssembliesFor(bac_id)){
	        			if(helper.assemblyContainsSequence(assembly.getId(), sequenceRead.getName())){
	        				isTrash=false;
	        				break;
	        			}
	        		}
	                CloningSystem cs = library.getCloningSystem();
	                Well well =new ImmutableWell(coords[0], coords[1],cs );
	                PrimerSuccess.Builder success = getPrimerSuccessFor(successMap, well);
	                
	                // The sheet name is the plate id, a dash, then the trimmed subtype, falling
	                // back to host and then UNKNOWN; e.g. plate P05 with subtype " X1 " gives
	                // "P05-X1".
	                String typeSheetName = String.format("%s-", getPlateIdFor(sequenceRead.getName()));
	                
	                ExtentAttribute actualType=sample.getAttribute(subType);
	                if(actualType==null){
	                	actualType =sample.getAttribute(hostType);
	                }
	                String resultType;
	                if(actualType==null){
	                	resultType="UNKNOWN";
	                }else{
	                	resultType=actualType.getValue().trim();
	                }
	                typeSheetName+= resultType;
	                
	                PrimerSuccess.Builder typeSuccess = getPrimerSuccessFor(byTypeMap, typeSheetName, well);
	                // Reads with direction NONE or UNKNOWN are printed, add no forward or reverse
	                // tally below, and still fire an event.
	                if (dir == SequenceDirection.NONE || dir == SequenceDirection.UNKNOWN) {
	                    System.out.println("seq " + seq.getName() + " is direction =" + dir);

	                }
	                if (isTrash) {
	                    if (dir == SequenceDirection.FORWARD) {
	                        success.addFowardFailure();
	                        typeSuccess.addFowardFailure();
	                    }
	                    if (dir == SequenceDirection.REVERSE) {
	                        success.addReverseFailure();
	                        typeSuccess.addReverseFailure();
	                    }
	                } else {
	                    Basecalls version1Basecalls = seq.getBasesByVersion().get(ONE);
	                    Double averageQuality = version1Basecalls.getAverageQuality();
	                    Map<Feature.Type, Feature> features = seq.getFeaturesByType();
	                    Feature clr = features.get(Feature.Type.CLR);
	                    Feature clv = features.get(Feature.Type.CLV);

	                    if (dir == SequenceDirection.FORWARD) {
	                        success.addFowardSuccess(averageQuality, clr, clv);
	                        typeSuccess.addFowardSuccess(averageQuality, clr, clv);
	                    }
	                    if (dir == SequenceDirection.REVERSE) {
	                        success.addReverseSuccess(averageQuality, clr, clv);
	                        typeSuccess.addReverseSuccess(averageQuality, clr, clv);
	                    }
	                }
	                // The event carries the success flag as the inverse of isTrash, plus the sheet
	                // name, so listeners see the same grouping as the reports.
	                SuccessEvent successEvent = new SuccessEvent(sequenceRead, dir, !isTrash, typeSheetName);
	                fireSuccessEvent( successEvent, listeners);
	            }
	            }

	        }
	        // The whole-run report always comes first; the per-sheet reports follow in HashMap
	        // order, which is unspecified.
	        Collection<PrimerSuccessReport> reports = new ArrayList<PrimerSuccessReport>();
	        reports.add(createPrimerSuccessReportFor(reportName, successMap));
	        for(Map.Entry<String, Map<Well, PrimerSuccess.Builder>> entry : byTypeMap.entrySet()){
	        	reports.add(createPrimerSuccessReportFor(entry.getKey(), entry.getValue()));
	        }
	       
	        return reports;
	    }
	    
	    /**
	     * True when the read has any trash code other than NONE, or when its CLV feature is
	     * reversed, e.g. 120..80. A read with no CLV feature throws NullPointerException here.
	     */
	    public static boolean isTrash(GlkSequence seq){
	        SangerTrash trash = seq.getTrash();
	        Feature clv = seq.getFeaturesByType().get(Feature.Type.CLV);
	        return  trash != SangerTrash.NONE || (clv.getEnd5() > clv.getEnd3());
	    }

	    private static String generatePlateVersionStringFor(int plateVersion){
	        // Pads to at least two digits: 5 gives "T05", 12 gives "T12", and 123 gives "T123".
	        return String.format("T%02d", plateVersion);
	    }
	    
	    /**
	     * Listeners run synchronously in list order; an exception from one stops the rest and
	     * propagates to the report builder.
	     */
	    private static void fireSuccessEvent(SuccessEvent successEvent, List<SuccessListener> listeners) {
	        for(SuccessListener listener: listeners){
	            listener.handleSuccess(successEvent);
	        }
	    }
	    
	    @SuppressWarnings("boxing")
		private static PrimerSuccessReport createPrimerSuccessReportFor(String reportName,
				Map<Well, PrimerSuccess.Builder> successMap) {
			Set<PrimerSuccess> successes =new HashSet<PrimerSuccess>();
			Collection<PrimerSuccess.Builder> values = successMap.values();
			// The two counts printed are always equal, since values() is a view of the same map.
			System.out.println("num keys = " + successMap.size() +" num values ="+ values.size());
			for(PrimerSuccess.Builder builder : values){
				successes.add(builder.build());
			}
			return new PrimerSuccessReport(successes, reportName);
		}
	 
	 /**
	  * Creates a sheet's inner map on first use of its key, then returns that well's builder from
	  * it.
	  */
	 private static PrimerSuccess.Builder getPrimerSuccessFor(Map<String, Map<Well, PrimerSuccess.Builder>> byTypeMap, String key, Well well){
		 Map<Well, PrimerSuccess.Builder> map = byTypeMap.get(key);
		 if(map==null){
			 map= new HashMap<Well, PrimerSuccess.Builder>();
			 byTypeMap.put(key, map);
		 }
		 return getPrimerSuccessFor(map, well);
	 }
	 /**
	  * At most one builder per well key; it is created the first time the well is seen and reused
	  * after that.
	  */
	 private static PrimerSuccess.Builder getPrimerSuccessFor(Map<Well, PrimerSuccess.Builder> successMap, Well well){
		 if (!successMap.containsKey(well)) {
		     successMap.put(well, new PrimerSuccess.Builder(well));
		 }
		 return successMap.get(well);
	 }
	 /**
	  * Each of these calls adds a new style to the workbook, so callers should create a style once
	  * and reuse it rather than call this per cell.
	  */
	 public static HSSFCellStyle createGoodStyle(HSSFWorkbook wb) {
		    return createHighLightStyle(wb, IndexedColors.BLUE.getIndex());
		}
	 
	 public static HSSFCellStyle createGreatStyle(HSSFWorkbook wb) {
		    return createHighLightStyle(wb, IndexedColors.LIGHT_GREEN.getIndex());
		}

	    public static HSSFCellStyle createOkStyle(HSSFWorkbook wb) {
	        return createHighLightStyle(wb, IndexedColors.YELLOW.getIndex());
	    }

	    public static HSSFCellStyle createBadStyle(HSSFWorkbook wb) {
	        return createHighLightStyle(wb, IndexedColors.PINK.getIndex());
	    }

	    public static HSSFCellStyle createNotOkStyle(HSSFWorkbook wb) {
	        return createHighLightStyle(wb, IndexedColors.ORANGE.getIndex());
	    }
	    /**
	     * The solid foreground pattern is what makes the chosen colour show as the cell's
	     * background fill.
	     */
	    public static HSSFCellStyle createHighLightStyle(HSSFWorkbook wb, short color) {
	        HSSFCellStyle style = wb.createCellStyle();
	        //solid foreground fill
	        style.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);

	        style.setFillForegroundColor(color);
	        return style;
	    }
	    /**
	     * Parse the date string into a {@link DateTime}.
	     * This should be able to 
	     * parse all of the formats used in the elvira db.
	     * <p>
	     * <b>Note:</b> Runs of whitespace are collapsed
	     * into a single space before parsing.
	     * @param dateAsString the date String to parse
	     * 
	     * @return a {@link DateTime} based on the given String.
	     * @throws IllegalArgumentException if for some reason the String can not be parsed into
	     * a {@link DateTime}.
	     * @throws NullPointerException if the given String is null.
	     */
	    public static DateTime parseDate(String dateAsString){
	    	// Collapsing whitespace lets padded input fit the single-space patterns, e.g. "Jan  5
	    	// 2010 10:15AM" becomes "Jan 5 2010 10:15AM" and matches "MMM d yyyy hh:mmaa".
	    	String sybaseFriendlyDateString = dateAsString.replaceAll("\\s+", " ");
	    	for(DateTimeFormatter dateTimeFormatter : KNOWN_ELVIRA_DATE_FORMATS){
	    		try{
	    			return dateTimeFormatter.parseDateTime(sybaseFriendlyDateString);
	    		}catch(IllegalArgumentException e){
	    			//swallow, try next one
	    		}
	    	}
	    
	    	// Reached only after every formatter has rejected the string; the message quotes the
	    	// caller's original, uncollapsed text.
	    	throw new IllegalArgumentException("could not parse given date: " + dateAsString);
	    }
	    /**
		 * Each amplicon has a corresponding {@link CloningSystem}
		 * that comprises all the primer sequences used to generate
		 * that amplicon. 
		 * @param amplicon the amplicon to get the primer sequences.
		 * @return a {@link NucleotideSequenceDataStore} that contains all
		 * the primer sequences that were used in the cloning system for
		 * the library of the given amplicon, mapped by primer name;
		 * or {@code null} if the amplicon has no library or cloning system.
		 */
		public static NucleotideSequenceDataStore getPrimerSequenceDataStore(Extent amplicon){
			Map<String, NucleotideSequence> primerMap = new HashMap<String, NucleotideSequence>();
			Library library = amplicon.getLibrary();
			if(library==null){
				System.out.printf("\tnull library for %s%n",amplicon);
				return null;
			}
			CloningSystem cloningSystem = library.getCloningSystem();
			if(cloningSystem==null){
				System.out.printf("\tnull cloningSystem for %s%n",library);
				return null;
			}
			
			// A CUSTOM cloning system yields only the two fixed primers. Any other system yields
			// each trim sequence under its own name, with 'I' replaced by 'N' before building
			// (e.g. "ACIGT" becomes "ACNGT"); when names repeat, the last trim sequence wins.
			if(cloningSystem.getName().equals("CUSTOM")){
				primerMap.put("M13_FORWARD", M13_FORWARD_PRIMER);
				primerMap.put("M13_REVERSE", M13_REVERSE_PRIMER);
			}else{
				for(TrimSequence trimSeq : cloningSystem.getTrimSequences()){
					primerMap.put(trimSeq.getName(), 
							new NucleotideSequenceBuilder(trimSeq.getSequence().replace('I', 'N')).build());
			
				}
			}
			
			
			return DataStoreUtil.adapt(NucleotideSequenceDataStore.class, primerMap);
		}
}
