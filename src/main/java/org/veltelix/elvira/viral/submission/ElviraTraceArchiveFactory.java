/*
 * Builds trace archive submission records for the Sanger reads of one sample extent at a time.
 * createInfoFor gathers the read names through a subclass hook, downloads their ZTR traces in
 * batches into a temporary directory, then walks each amplicon's reads and passes every untrashed
 * read that has a downloaded trace to a TraceArchiveWriter. The writer holds this object as its
 * record callback, and addMetaData builds per-trace fields from the current* fields that
 * handleReads sets just before each trace is added. The two private subclasses differ in how reads
 * are chosen and trim points computed: one queries current assemblies through the helper, the
 * other parses the latest ace file and computes quality and primer clip points itself. Builder
 * chooses which subclass to create.
 */
package org.veltelix.elvira.viral.submission;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.veltelix.common.io.fileServer.DirectoryFileServer;
import org.veltelix.common.io.fileServer.DirectoryFileServer.TemporaryDirectoryFileServer;
import org.veltelix.common.io.zip.ZipDataStore;
import org.veltelix.common.io.zip.ZipFileDataStore;
import org.veltelix.commonx.auth.BasicEncodedJCVIAuthorizer;
import org.veltelix.commonx.io.fileServer.traceFileServer.JTraceFilenameUtil;
import org.veltelix.commonx.io.fileServer.traceFileServer.JcviTraceFileServer;
import org.veltelix.commonx.io.fileServer.traceFileServer.JcviTraceFileServer.FileType;
import org.veltelix.commonx.io.fileServer.traceFileServer.JcviTraceFileServer.RequestType;
import org.veltelix.commonx.io.fileServer.traceFileServer.JcviTraceFileServer.ReturnFormat;
import org.veltelix.glk.Assembly;
import org.veltelix.glk.AssemblySequenceRead;
import org.veltelix.glk.Basecalls;
import org.veltelix.glk.CloningSystem;
import org.veltelix.glk.Extent;
import org.veltelix.glk.ExtentAttributeType;
import org.veltelix.glk.ExtentType;
import org.veltelix.glk.Feature;
import org.veltelix.glk.Feature.Type;
import org.veltelix.glk.GlkSequence;
import org.veltelix.glk.Library;
import org.veltelix.glk.SangerTrash;
import org.veltelix.glk.SequenceDirection;
import org.veltelix.glk.SequenceRead;
import org.veltelix.glk.TrimSequence;
import org.veltelix.glk.Well;
import org.veltelix.glk.elvira.ElviraUtil;
import org.veltelix.glk.elvira.ExtentTypeName;
import org.veltelix.glk.elvira.JcviLucyTrimmers;
import org.veltelix.glk.elvira.nextgen.DefaultElviraTuple;
import org.veltelix.glk.elvira.nextgen.ElviraTuple;
import org.veltelix.glk.elvira.nextgen.NextGenUtil;
import org.veltelix.glk.helpers.GLKHelper;
import org.veltelix.jillion.assembly.ace.AbstractAceFileVisitor;
import org.veltelix.jillion.assembly.ace.AceFileParser;
import org.veltelix.jillion.assembly.ace.AceFileVisitor;
import org.veltelix.jillion.assembly.ace.PhdInfo;
import org.veltelix.jillion.assembly.util.coverage.CoverageMap;
import org.veltelix.jillion.assembly.util.coverage.CoverageMapFactory;
import org.veltelix.jillion.assembly.util.coverage.CoverageRegion;
import org.veltelix.jillion.core.DirectedRange;
import org.veltelix.jillion.core.Direction;
import org.veltelix.jillion.core.Range;
import org.veltelix.jillion.core.Range.Comparators;
import org.veltelix.jillion.core.Range.CoordinateSystem;
import org.veltelix.jillion.core.io.IOUtil;
import org.veltelix.jillion.core.qual.QualitySequence;
import org.veltelix.jillion.core.qual.QualitySequenceBuilder;
import org.veltelix.jillion.core.residue.nt.NucleotideSequence;
import org.veltelix.jillion.core.residue.nt.NucleotideSequenceBuilder;
import org.veltelix.jillion.core.residue.nt.NucleotideSequenceDataStore;
import org.veltelix.jillion.core.util.iter.StreamingIterator;
import org.veltelix.jillion.primer.PrimerDetector;
import org.veltelix.jillion.trace.archive2.TraceArchiveRecordBuilder;
import org.veltelix.jillion.trace.archive2.TraceArchiveWriter;
import org.veltelix.jillion.trace.archive2.TraceArchiveWriter.TraceArchiveRecordCallback;
import org.veltelix.jillion.trace.archive2.TraceArchiveWriter.TraceArchiveRecordDataException;
import org.veltelix.jillion.trace.archive2.TraceInfoField;

/**
 * Acts as the writer's per-record callback, so one instance carries mutable per-read context
 * between handleReads and addMetaData.
 */
public abstract class ElviraTraceArchiveFactory implements TraceArchiveRecordCallback{
	private final boolean isUpdate;
	private final TraceType traceType;
	
	private final ExtentType ampliconType;
	private final ExtentAttributeType centerProjectType, speciesCodeType;
	/**
	 * Context for the trace being added, overwritten for each read in handleReads and read back
	 * only by addMetaData.
	 */
	private Extent currentSampleExtent;
	private Extent currentAmpliconExtent;
	private Library currentLibrary;
	private CloningSystem currentCloningSystem;
	private GlkSequence currentSequence;
	
	private final File outputRootDir;
	private final JcviTraceFileServer traceFileServer;
	private final TemporaryDirectoryFileServer tmpDir;
	
	private final GLKHelper helper;
	
	/**
	 * Resolves the amplicon extent type and the two sample attribute types once, so createInfoFor
	 * and createCommonAttributes can reuse them for every sample.
	 */
	protected ElviraTraceArchiveFactory(File outputRootDir, boolean isUpdate, TraceType traceType,
			GLKHelper helper) throws IOException{
		this.isUpdate = isUpdate;
		this.traceType = traceType;
		this.ampliconType = helper.getExtentType(ExtentTypeName.AMPLICON);
		this.centerProjectType = helper.getExtentAttributeType("center_project");
		this.speciesCodeType = helper.getExtentAttributeType("species_code");
		
		this.outputRootDir = outputRootDir;
		
		// System.setProperty is JVM-wide, so this trust store applies to every later SSL
		// connection in the process, not just the trace file server client created next.
		System.setProperty("javax.net.ssl.trustStore", "/usr/local/devel/JTC/prod/dataDelivery/lib/security/cacerts");
        traceFileServer =  JcviTraceFileServer.createJcviTraceFileServer(
            "https://archive-host.example/TraceFileServer",
            new BasicEncodedJCVIAuthorizer(ElviraUtil.GLK_ADMIN));
        // One temporary directory per factory, reused by every createInfoFor call and emptied at
        // the end of each.
        tmpDir =DirectoryFileServer.createTemporaryDirectoryFileServer();
        this.helper = helper;
	}
	
	protected final GLKHelper getHelper(){
		return helper;
	}
	@Override
	public void addMetaData(String traceName, File traceFile,
			TraceArchiveRecordBuilder builder)
			throws TraceArchiveRecordDataException {
		
		// The amplification primers always come from the cloning system's forward and reverse
		// representative trim sequences, whatever the read's own direction.
		builder.put(TraceInfoField.AMPLIFICATION_FORWARD,currentCloningSystem.getRepresentativeTrimSequence(SequenceDirection.FORWARD).getSequence());
		builder.put(TraceInfoField.AMPLIFICATION_REVERSE,currentCloningSystem.getRepresentativeTrimSequence(SequenceDirection.REVERSE).getSequence());
		builder.put(TraceInfoField.AMPLIFICATION_SIZE,Integer.toString(currentLibrary.getNominalSize()));
		// Clip points come from the subclass, so their coordinates depend on whether feature ends
		// or a residue-based trimmer result is used.
		builder.putAll(createTrimPointAttributes(currentSequence));
		
		String seqname = currentSequence.getName();
		// The name check runs after several fields have already been put, so a rejected read still
		// leaves those entries in the builder when the exception propagates.
		if(!ElviraUtil.isElviraSangerRead(seqname)){
			//TODO handle non elvira reads
			throw new TraceArchiveRecordDataException("invalid TIGR seqname : "+ seqname);
		}
		// For example, sample reference "1234" and cloning system "CS1" give clone id "1234_CS1".
		builder.put(TraceInfoField.CLONE_ID, String.format("%s_%s", currentSampleExtent.getReference(), currentCloningSystem.getName()));
		builder.put(TraceInfoField.INSERT_SIZE, Integer.toString(currentLibrary.getNominalSize()));
		// The standard deviation is 30% of the nominal size, rounded to a whole number; a nominal
		// size of 1000 gives "300".
		builder.put(TraceInfoField.INSERT_STDEV, String.format("%.0f", (currentLibrary.getNominalSize()*.3f)));
		// The plate id is the first 13 characters of the read name; a name shorter than 13
		// characters makes substring throw StringIndexOutOfBoundsException.
		builder.put(TraceInfoField.PLATE_ID, seqname.substring(0,13));
		
		// The direction parsed from the read name picks both the trace end code and which
		// representative primer is reported.
		SequenceDirection dir = ElviraUtil.getSequenceDirectionFor(seqname);
		

		builder.put(TraceInfoField.TRACE_END, dir.getCode());
		TrimSequence representativeTrimSequence = currentCloningSystem.getRepresentativeTrimSequence(dir);
		builder.put(TraceInfoField.PRIMER, representativeTrimSequence.getSequence());
		builder.put(TraceInfoField.PRIMER_CODE, representativeTrimSequence.getName());
		builder.put(TraceInfoField.SEQ_LIB_ID, currentLibrary.getId().toString());
		
		// The template is the amplicon extent, so every read of one amplicon shares the same
		// template id.
		builder.put(TraceInfoField.TEMPLATE_ID, currentAmpliconExtent.getId().toString());
		
		Well wellFor = ElviraUtil.getWellFor(seqname);
		builder.put(TraceInfoField.WELL_ID, wellFor.getName());
		
	}
	
	/**
	 * Order matters: the writer is created with the sample-wide attributes, the read names are
	 * gathered, and all their traces are downloaded before any read is handled, because
	 * handleReads only looks for files already in the temporary directory.
	 */
	public void createInfoFor(Extent sample) throws IOException, TraceArchiveRecordDataException{
		
		TraceArchiveWriter traceArchiveWriter = new TraceArchiveWriter(outputRootDir, createCommonAttributes(sample), this);
		
		Set<String> sangerReadsUsed = getSangerReadsUsedBy(sample);
		
		downloadTracesFor(sangerReadsUsed);
		
		for(Extent amplicon :  sample.getDescendantsByType(ampliconType)){
			// Amplicons without a library are skipped because addMetaData needs the library's
			// nominal size and cloning system.
			Library library = amplicon.getLibrary();
			if(library ==null){
				continue;
			}
			CloningSystem cs = library.getCloningSystem();
			Set<SequenceRead> reads = amplicon.getSequences();
			handleReads(sample, reads, amplicon, library, cs, traceArchiveWriter);
		}
        
		traceArchiveWriter.close();
		
		// Deleting and recreating the root leaves an empty temporary directory, so traces from
		// this sample cannot be matched to the next sample's reads.
		IOUtil.recursiveDelete(tmpDir.getRootDir());
		tmpDir.getRootDir().mkdirs();
	}
	/**
	 * Fetches traces 200 names per request; 450 names give the ranges 0-200, 200-400 and 400-450.
	 * Each batch zip is written to the same "traces.zip" entry, unpacked, then closed and deleted
	 * before the next request.
	 */
	private void downloadTracesFor(Set<String> sangerReads) throws IOException {
		try{
			List<String> seqnames = new ArrayList<String>(sangerReads);
			int batchSize =200;
			for (int i=0; i<seqnames.size(); i+=batchSize) {
				int end = Math.min(seqnames.size(), i+batchSize);
				List<String> subLists = seqnames.subList(i, end);

	            tmpDir.putStream("traces.zip",
	                    traceFileServer.getMultipleFilesAsStream(subLists,RequestType.SEQ_NAME,  FileType.ZTR,
	                        ReturnFormat.ZIP));
	            File zipFile = tmpDir.getFile("traces.zip");
	            ZipDataStore zipStore =ZipFileDataStore.create(zipFile);

	            StreamingIterator<String> iterator = zipStore.idIterator();
	            while(iterator.hasNext()){
	            	String traceFileName = iterator.next();
	            	// The sequence name derived from the zip entry name becomes the local file
	            	// name, which must match the seqname + ".ztr" lookup in handleReads.
	            	String seqname = JTraceFilenameUtil.getLIMSParentIDFrom(traceFileName);
	            	
	            	InputStream traceStream = zipStore.get(traceFileName);
		            File outputFile= tmpDir.createNewFile(seqname +".ztr");
		            OutputStream out = new FileOutputStream(outputFile);
		            try{
		            	IOUtil.copy(traceStream, out);
		            }finally{
		            	IOUtil.closeAndIgnoreErrors(traceStream, out);
		            }
	            }
	            IOUtil.closeAndIgnoreErrors(zipStore);
	            IOUtil.deleteIgnoreError(zipFile);
			}
		}catch(Throwable e){
			throw new IOException("could not download traces from trace file server", e);
		}
	}
	
	/**
	 * The returned names decide which traces are downloaded; reads of an amplicon that are not in
	 * this set get no trace file and are skipped later.
	 */
	protected abstract Set<String> getSangerReadsUsedBy(Extent sample) throws TraceArchiveRecordDataException;
	
		
	/**
	 * Reads whose trash value is anything but SangerTrash.NONE are skipped before any context is
	 * set.
	 */
	private void handleReads(Extent sample, Set<SequenceRead> reads,
			Extent amplicon, Library library, CloningSystem cs,
			TraceArchiveWriter traceArchiveWriter) throws IOException, TraceArchiveRecordDataException {
		for(SequenceRead read :reads){
			GlkSequence sequence = read.getSequence();
			if(sequence.getTrash() != SangerTrash.NONE){
				continue;
			}
			// addMetaData reads these fields, so they are set to this read's context before its
			// trace is handed to the writer.
			currentSequence =sequence;
			currentAmpliconExtent = amplicon;
			currentLibrary = library;
			currentCloningSystem = cs;
			currentSampleExtent = sample;
			String seqname = sequence.getName();
			
			String seqFileName = seqname +".ztr";
			// A read with no downloaded trace file is passed over silently, so it yields no record
			// and no error.
			if(tmpDir.contains(seqFileName)){
				File traceFile = tmpDir.getFile(seqFileName);
				// The record is named by the read id, not the sequence name used for the trace
				// file.
				traceArchiveWriter.addTrace(read.getId().toString(), traceFile);
			}
				//TODO handle if not ztr file found
		}
		
	}
	
	protected abstract Map<TraceInfoField, String> createTrimPointAttributes(GlkSequence sequence);
	
	/**
	 * Insertion order is kept by the LinkedHashMap; the values are fixed constants plus the
	 * sample's project and species attributes, the trace format and the submission type.
	 */
	private Map<TraceInfoField, String> createCommonAttributes(Extent sample){
		Map<TraceInfoField, String> commonAttributes = new LinkedHashMap<TraceInfoField, String>();
		 
		commonAttributes.put(TraceInfoField.CENTER_NAME,"JCVI");
		commonAttributes.put(TraceInfoField.CENTER_PROJECT,sample.getAttribute(centerProjectType).getValue());
		commonAttributes.put(TraceInfoField.CHEMISTRY,"BDT3.1");
		commonAttributes.put(TraceInfoField.CHEMISTRY_TYPE,"t");
		commonAttributes.put(TraceInfoField.PROGRAM_ID,"Applied BiosystemsKB Basecaller v1.2");
		commonAttributes.put(TraceInfoField.SOURCE_TYPE,"VIRAL RNA");
		commonAttributes.put(TraceInfoField.SPECIES_CODE,sample.getAttribute(speciesCodeType).getValue());
		commonAttributes.put(TraceInfoField.STRATEGY,"RT-PCR");
		commonAttributes.put(TraceInfoField.TRACE_FORMAT,traceType.getValue());
		commonAttributes.put(TraceInfoField.TRACE_TYPE_CODE,"RT_PCR");
		// isUpdate only switches the submission type between "UPDATE" and "NEW".
		if(isUpdate){
			
			commonAttributes.put(TraceInfoField.SUBMISSION_TYPE,"UPDATE");
		}else{
			commonAttributes.put(TraceInfoField.SUBMISSION_TYPE,"NEW");
		}
		
		return commonAttributes;
	}
	public enum TraceType{
		SCF,
		ZTR;
		/**
		 * An English locale makes the lower-casing independent of the default locale, so ZTR
		 * always yields "ztr".
		 */
		public String getValue(){
			return name().toLowerCase(Locale.ENGLISH);
		}
	}
	
	/**
	 * Database-backed variant: reads come from the sample's current assemblies and clip points
	 * from stored sequence features.
	 */
	private static class ProjectDbElviraTraceArchiveFactory extends ElviraTraceArchiveFactory {

		public ProjectDbElviraTraceArchiveFactory(File outputRootDir,
				boolean isUpdate, TraceType traceType, GLKHelper helper)
				throws IOException {
			super(outputRootDir, isUpdate, traceType, helper);
		}
		
		 

		@Override
		protected Map<TraceInfoField, String> createTrimPointAttributes(
				GlkSequence sequence) {
			Map<TraceInfoField, String> map = new HashMap<TraceInfoField, String>();
			// Quality clip points come from the CLR feature and vector clip points from the CLV
			// feature, copied as their stored 5' and 3' ends without conversion.
			Feature clearRange = sequence.getFeaturesByType().get(Type.CLR);
			Feature vectorFreeRange = sequence.getFeaturesByType().get(Type.CLV);
			//TODO need to figure which is coordinate system
			map.put(TraceInfoField.CLIP_QUALITY_LEFT,Integer.toString(clearRange.getEnd5()));
			map.put(TraceInfoField.CLIP_QUALITY_RIGHT,Integer.toString(clearRange.getEnd3()));
			map.put(TraceInfoField.CLIP_VECTOR_LEFT,Integer.toString(vectorFreeRange.getEnd5()));
			map.put(TraceInfoField.CLIP_VECTOR_RIGHT,Integer.toString( vectorFreeRange.getEnd3()));
			return map;
		}
		
		
		@Override
		protected Set<String> getSangerReadsUsedBy(Extent sample) throws TraceArchiveRecordDataException {
			// The sample reference is parsed as an integer id for the assembly lookup; a
			// non-numeric reference throws NumberFormatException.
			String bacId = sample.getReference();
			GLKHelper helper= getHelper();
			Set<String> readsInCurrentContigs = new HashSet<String>();
			for(Assembly assembly : helper.getCurrentAssembliesFor(Integer.parseInt(bacId))){
				for(AssemblySequenceRead read : helper.getAssemblySequenceReadsIn(assembly.getId())){
					 readsInCurrentContigs.add(read.getId().getSequenceName());
				}
			}
			return readsInCurrentContigs;
		}
		
	}
	
	/**
	 * Ace-file variant: reads come from the sample's latest consed ace file and clip points are
	 * computed from the version-1 basecalls.
	 */
	private static class AceFileElviraTraceArchiveFactory extends ElviraTraceArchiveFactory {
		private final PrimerDetector aceConsedPrimerDetector = new PrimerDetector(13, .9f);
		private final String project;
		private final File sampleRootDir;
		
		
		public AceFileElviraTraceArchiveFactory(File outputRootDir,
				boolean isUpdate, TraceType traceType, String project,  GLKHelper helper, File sampleRootDir)
				throws IOException {
			super(outputRootDir, isUpdate, traceType,helper);
			this.project = project;
			this.sampleRootDir = sampleRootDir;
		}
		
		@Override
		protected Set<String> getSangerReadsUsedBy(Extent sample) throws TraceArchiveRecordDataException {
			// The sample's grandparent extent is taken as the collection; project, collection
			// reference and sample reference together locate the edit directory and its latest ace
			// file.
			Extent collection = sample.getParent().getParent();
			ElviraTuple tuple = new DefaultElviraTuple(project,collection.getReference(),sample.getReference());
			File editDir = NextGenUtil.getConsedEditDirFor(tuple, sampleRootDir);
			File aceFile = NextGenUtil.getLatestAceFileFor(tuple, editDir);
			
			final Set<String> readNames = new HashSet<String>();
			AceFileVisitor aceVisitor = new AbstractAceFileVisitor(){

				@Override
				protected void visitNewContig(String contigId,
						NucleotideSequence consensus, int numberOfBases,
						int numberOfReads, boolean isComplemented) {
					//no-op
					
				}

				@Override
				protected void visitAceRead(String readId,
						NucleotideSequence validBasecalls, int offset,
						Direction dir, Range validRange, PhdInfo phdInfo,
						int ungappedFullLength) {
					// Only read ids recognized as Elvira Sanger reads are kept, and each kept id
					// is printed with its residue-based valid range.
					if(ElviraUtil.isElviraSangerRead(readId)){
						readNames.add(readId);
						System.out.println(readId +"  "+ validRange.toString(CoordinateSystem.RESIDUE_BASED));
					}
					
				}
				
			};
			try {
				AceFileParser.parse(aceFile, aceVisitor);
				return readNames;
			} catch (IOException e) {
				// Parse failures are rethrown as TraceArchiveRecordDataException naming the ace
				// file's absolute path.
				throw new TraceArchiveRecordDataException("error parsing ace file : "+ aceFile.getAbsolutePath(), e);
			}
		}
		
		
		@Override
		protected Map<TraceInfoField, String> createTrimPointAttributes(
				GlkSequence sequence) {
			Map<TraceInfoField, String> map = new HashMap<TraceInfoField, String>();
			// Both clip computations use version 1 of the basecalls: its qualities for the quality
			// clip and its ungapped bases for the primer search.
			Basecalls version1Basecalls = sequence.getBasesByVersion().get(1);
			QualitySequence qualities = new QualitySequenceBuilder(version1Basecalls.getQualities().getQualities()).build();
			Range qualityRange = JcviLucyTrimmers.ELVIRA.trim(qualities);
			// Residue-based coordinates make the reported clip points 1-based.
			map.put(TraceInfoField.CLIP_QUALITY_LEFT,Long.toString(qualityRange.getBegin(CoordinateSystem.RESIDUE_BASED)));
			map.put(TraceInfoField.CLIP_QUALITY_RIGHT,Long.toString(qualityRange.getEnd(CoordinateSystem.RESIDUE_BASED)));
			
			NucleotideSequenceDataStore primersToTrimAgainst = ElviraUtil.getPrimerSequenceDataStore(sequence.getSequenceRead().getExtent());
			
			NucleotideSequence fullUngappedSequence = 
				new NucleotideSequenceBuilder(version1Basecalls.getBases()).ungap().build();
			
			List<Range> primerFreeRanges = getPrimerFreeRangesFrom(fullUngappedSequence, primersToTrimAgainst);
			
			// The list is copied before sorting because getPrimerFreeRangesFrom can return an
			// immutable singleton list, which Collections.sort would reject.
			List<Range> sortedPrimerFreeRanges = new ArrayList<Range>(primerFreeRanges);
			Collections.sort(sortedPrimerFreeRanges, Comparators.LONGEST_TO_SHORTEST);
			// After a longest-first sort, index 0 is the longest primer-free range, which supplies
			// the vector clip points.
			Range longestPrimerFreeRange = sortedPrimerFreeRanges.get(0);
			map.put(TraceInfoField.CLIP_VECTOR_LEFT,Long.toString(longestPrimerFreeRange.getBegin(CoordinateSystem.RESIDUE_BASED)));
			map.put(TraceInfoField.CLIP_VECTOR_RIGHT,Long.toString(longestPrimerFreeRange.getEnd(CoordinateSystem.RESIDUE_BASED)));
			
			return map;
		}
		
		/**
		 * Returns the regions that lie outside every primer hit. Each hit's complement within the
		 * full sequence range is added, and a coverage map over all complements finds where the
		 * depth equals the hit count; a hit's own complement pieces never overlap, so each hit
		 * adds at most one to any position.
		 */
		private List<Range> getPrimerFreeRangesFrom(NucleotideSequence ungappedSequence,
				NucleotideSequenceDataStore primers){
			List<DirectedRange> primerHits = aceConsedPrimerDetector.detect(ungappedSequence, primers);
			
			//get non-primer containing regions
			final Range fullSequenceRange = new Range.Builder(ungappedSequence.getUngappedLength()).build();
			
			// With no hits the whole sequence is primer free, and the single full range is
			// returned directly.
			if(primerHits.isEmpty()){
				//no primer ranges found so full sequence is clean
				return Collections.singletonList(fullSequenceRange);
			}
			
			List<Range> primerFreeRanges = new ArrayList<Range>();
			
			for(DirectedRange primerHit : primerHits){
				primerFreeRanges.addAll(fullSequenceRange.complement(primerHit.asRange()));
			}
			
			// Example: a 100-base sequence with hits over 0-19 and 80-99 gives complements 20-99
			// and 0-79; only 20-79 has depth 2, so it is the one region returned.
			int numberOfHits = primerHits.size();
			CoverageMap<Range> primerFreeCoverageMap = CoverageMapFactory.create(primerFreeRanges);
			List<Range> alwaysPrimerFreeRegions = new ArrayList<Range>();
			for(CoverageRegion<Range> region : primerFreeCoverageMap){
				if(region.getCoverageDepth() == numberOfHits){
					alwaysPrimerFreeRegions.add(region.asRange());
				}
			}
			
			
			return alwaysPrimerFreeRegions;
		}
	}
	
	/**
	 * Defaults are ZTR traces, a new (not update) submission and the database-backed variant
	 * unless isAceFile is called.
	 */
	public static class Builder{
			
		private TraceType traceType = TraceType.ZTR;
	
		private boolean isUpdate=false;
		
		private final GLKHelper helper;
		private final File outputRootDir;
		
		private File aceRootDir=null;
		private String aceProjectName=null;
		public Builder(GLKHelper helper, File outputRootDir){
			if(helper ==null){
				throw new NullPointerException("GLKHelper can not be null");
			}
			if(outputRootDir ==null){
				throw new NullPointerException("outputRootDir can not be null");
			}
			this.helper = helper;
			this.outputRootDir = outputRootDir;
		}
		
		public Builder traceType(TraceType traceType){
			if(traceType ==null){
				throw new NullPointerException("trace type can not be null");
			}
			this.traceType = traceType;
			return this;
		}
		
		/**
		 * Uses the default file root from NextGenUtil as the sample root directory.
		 */
		public Builder isAceFile(String project){
			return isAceFile(project, NextGenUtil.DEFAULT_FILE_ROOT);
		}
		public Builder isAceFile(String project, File rootDir){
			
			if(project ==null){
				throw new NullPointerException("project can not be null");
			}
			if(rootDir ==null){
				throw new NullPointerException("ace root dir can not be null");
			}
			// The root must already exist as a directory when this is called; otherwise
			// IllegalArgumentException is thrown and earlier settings stay unchanged.
			if(rootDir.exists() && rootDir.isDirectory()){
				this.aceProjectName=project;
				aceRootDir =rootDir;
				return this;
			}
			throw new IllegalArgumentException("ace root dir must be an existing directory");
		}
		
		public Builder isUpdate(boolean isUpdate){
			this.isUpdate = isUpdate;
			return this;
		}
		
		/**
		 * Setting an ace project name is what selects the ace-file variant; without one the
		 * database-backed variant is built.
		 */
		public ElviraTraceArchiveFactory build() throws IOException{
			if(aceProjectName !=null){
				return new AceFileElviraTraceArchiveFactory(outputRootDir, isUpdate, traceType, aceProjectName, helper, aceRootDir);
			}
			return new ProjectDbElviraTraceArchiveFactory(outputRootDir, isUpdate, traceType,helper);
		}
	}
}
