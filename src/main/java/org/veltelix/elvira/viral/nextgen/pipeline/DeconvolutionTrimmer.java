/*
 * Splits sequencing reads by barcode. For each read in a FASTQ or SFF file it searches for
 * barcodes from a FASTA file, and when exactly one is found it computes the part of the read to
 * keep after cutting off the barcode plus a fixed clamp. main picks deconvolveFastq or
 * deconvolveSff from the input option; both stream every read through detectPrimerHits, which
 * returns a BarcodeTrimmedRange, and both skip reads whose range is empty. The FASTQ path writes a
 * trimpoints, trimmed and untrimmed file per barcode through OutputWriters. The SFF path writes a
 * single trimpoints file for the whole input. Trim points are written as read id, begin and end in
 * 1-based coordinates.
 */
package org.veltelix.elvira.viral.nextgen.pipeline;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.veltelix.common.command.CommandLineOptionBuilder;
import org.veltelix.common.command.CommandLineUtils;
import org.veltelix.common.io.fileServer.DirectoryFileServer;
import org.veltelix.common.io.fileServer.ReadWriteFileServer;
import org.veltelix.jillion.core.DirectedRange;
import org.veltelix.jillion.core.Direction;
import org.veltelix.jillion.core.Range;
import org.veltelix.jillion.core.Range.CoordinateSystem;
import org.veltelix.jillion.core.datastore.DataStoreException;
import org.veltelix.jillion.core.datastore.DataStoreProviderHint;
import org.veltelix.jillion.core.io.IOUtil;
import org.veltelix.jillion.core.qual.QualitySequenceBuilder;
import org.veltelix.jillion.core.residue.nt.NucleotideSequence;
import org.veltelix.jillion.core.residue.nt.NucleotideSequenceBuilder;
import org.veltelix.jillion.core.util.MapUtil;
import org.veltelix.jillion.core.util.iter.StreamingIterator;
import org.veltelix.jillion.fasta.nt.NucleotideSequenceFastaDataStore;
import org.veltelix.jillion.fasta.nt.NucleotideSequenceFastaFileDataStoreBuilder;
import org.veltelix.jillion.primer.PrimerDetector;
import org.veltelix.jillion.primer.PrimerDetector.PrimerHit;
import org.veltelix.jillion.trace.fastq.FastqDataStore;
import org.veltelix.jillion.trace.fastq.FastqFileDataStoreBuilder;
import org.veltelix.jillion.trace.fastq.FastqQualityCodec;
import org.veltelix.jillion.trace.fastq.FastqRecord;
import org.veltelix.jillion.trace.fastq.FastqRecordBuilder;
import org.veltelix.jillion.trace.fastq.FastqRecordWriter;
import org.veltelix.jillion.trace.fastq.FastqRecordWriterBuilder;
import org.veltelix.jillion.trace.sff.Flowgram;
import org.veltelix.jillion.trace.sff.FlowgramDataStore;
import org.veltelix.jillion.trace.sff.SffFileDataStoreBuilder;

public class DeconvolutionTrimmer {

	/**
	 * Parses options, loads the barcode FASTA as a datastore, opens the -o output directory, and
	 * runs one of the two deconvolution paths. The option group requires exactly one of -fastq or
	 * -sff.
	 */
	public static void main(String[] args) throws IOException, DataStoreException {
		final Options options = new Options();
		options.addOption(new CommandLineOptionBuilder("o",
				"(required) path to output trim points file").isRequired(true)
				.build());
		options.addOption(new CommandLineOptionBuilder("b",
				"(required) path to barcode fasta file").isRequired(true)
				.build());
		OptionGroup inputFileGroup = new OptionGroup();
		inputFileGroup.setRequired(true);
		inputFileGroup.addOption(new CommandLineOptionBuilder("fastq",
				"path to fastq input file").build());
		inputFileGroup.addOption(new CommandLineOptionBuilder("sff",
				"path to sff input file").build());
		
		options.addOption(new CommandLineOptionBuilder("useIllumina",
				"(only needed if using fastq files) this fastq file " +
				"is encoded in Illumina 1.3+ format (default is Sanger)")
				.isFlag(true).build());
		options.addOptionGroup(inputFileGroup);
		options.addOption(CommandLineUtils.createHelpOption());
		
		
		// Number of extra bases removed beyond each barcode hit; the same value is passed to both
		// paths.
		int clampLength = 6;

		if (CommandLineUtils.helpRequested(args)) {
			printHelp(options);
		}
		CommandLine commandLine = null;
		try {
			commandLine = CommandLineUtils.parseCommandLine(options, args);
		} catch (ParseException e) {
			System.err.println(e.getMessage());
			printHelp(options);
			// A parse failure exits with status 1 before any input or output file is opened.
			System.exit(1);
		}

		PrimerDetector primerDetector = PrimerDetector.create(22, 2);

		
		NucleotideSequenceFastaDataStore barcodeDataStore = new NucleotideSequenceFastaFileDataStoreBuilder(new File(commandLine
				.getOptionValue("b"))).build();
		// -o names a directory, and every output file is created inside it through this file
		// server.
		ReadWriteFileServer outputDir = DirectoryFileServer
				.createReadWriteDirectoryFileServer(commandLine
						.getOptionValue("o"));
		if (commandLine.hasOption("sff")) {
			File sffFile = new File(commandLine.getOptionValue("sff"));
			deconvolveSff(sffFile, barcodeDataStore, primerDetector,
					clampLength, outputDir);
		}else {
			File fastqFile = new File(commandLine.getOptionValue("fastq"));
			// The quality encoding matters only for FASTQ input; without -useIllumina, Sanger
			// encoding is assumed.
			FastqQualityCodec fastqQualityCodec = commandLine.hasOption("useIllumina")?
					FastqQualityCodec.ILLUMINA : FastqQualityCodec.SANGER;
			deconvolveFastq(fastqFile, fastqQualityCodec, barcodeDataStore, primerDetector,
					clampLength, outputDir);
		}

	}


	/**
	 * Streams FASTQ records in file order from an iteration-optimized datastore and files each
	 * single-barcode read under its barcode. Output names are the input file name, the barcode id
	 * and a suffix, for example reads.fastq.<barcode id>.trimmed. The iterator, datastore and all
	 * writers are closed in the finally block even if a read fails.
	 */
	private static void deconvolveFastq(File fastqFile, FastqQualityCodec fastqQualityCodec,
			NucleotideSequenceFastaDataStore barcodeDataStore,
			PrimerDetector primerDetector, long clampLength, ReadWriteFileServer outputDir) throws IOException, DataStoreException {
		FastqDataStore datastore = new FastqFileDataStoreBuilder(fastqFile)
		.hint(DataStoreProviderHint.OPTIMIZE_ITERATION)
		.qualityCodec(fastqQualityCodec)
		.build();
		StreamingIterator<FastqRecord> fastqIterator =null;
		String prefix = fastqFile.getName();
		OutputWriters writers = new OutputWriters(outputDir, prefix, barcodeDataStore);
		try{
			fastqIterator = datastore.iterator();
			while(fastqIterator.hasNext()){		   
				FastqRecord fastqRecord = fastqIterator.next();
				NucleotideSequence nucleotideSequence = fastqRecord.getNucleotideSequence();
				
				BarcodeTrimmedRange trimmedRange = detectPrimerHits(barcodeDataStore,
						primerDetector, clampLength, fastqRecord.getId(),
						nucleotideSequence);
				// Reads with no hit, with several hits, or with nothing left after trimming get an
				// empty range and are left out of every output file.
				if(!trimmedRange.getTrimmedRange().isEmpty()) {
					writers.write(fastqRecord, trimmedRange.getBarcodeId() , trimmedRange.getTrimmedRange());
				}
				
			}
		}finally{
			IOUtil.closeAndIgnoreErrors(fastqIterator,datastore, writers);
		}
	}

	/**
	 * Result of detectPrimerHits: the id of the single matched barcode together with the range of
	 * the read to keep.
	 */
	private static final class BarcodeTrimmedRange{
		/**
		 * Shared result for reads without exactly one hit. It has a null barcode id and an empty
		 * range, and callers treat the empty range as discard.
		 */
		public static final BarcodeTrimmedRange TRIMMED_OFF = new BarcodeTrimmedRange(null, new Range.Builder().build());
		private final Range trimmedRange;
		private final String barcodeId;
		public BarcodeTrimmedRange(String barcodeId, Range trimmedRange){
			this.barcodeId =barcodeId;
			this.trimmedRange=trimmedRange;
		}
		
		
		
		public Range getTrimmedRange() {
			return trimmedRange;
		}



		public String getBarcodeId() {
			return barcodeId;
		}



		
	}
	/**
	 * Holds three writers per barcode, keyed by barcode id, so each read can be routed to the
	 * files of its own barcode.
	 */
	private static class OutputWriters implements Closeable{
		
		private final Map<String, PrintWriter> trimPointsWriterMap;
		private final Map<String, FastqRecordWriter> trimmedWriterMap;
		private final Map<String, FastqRecordWriter> untrimmedWriterMap;
		/**
		 * Opens all three output files for every id in the barcode FASTA up front, so files exist
		 * even for barcodes that receive no reads. Any id returned by detectPrimerHits comes from
		 * this same datastore, so write always finds its writers. The maps are presized for the
		 * barcode count so they never rehash while filling.
		 */
		public OutputWriters(ReadWriteFileServer outputDir, String prefix, NucleotideSequenceFastaDataStore barcodeDataStore) throws DataStoreException, FileNotFoundException, IOException{
			int numberOfBarcodes =(int) barcodeDataStore.getNumberOfRecords();
			int mapSize = MapUtil.computeMinHashMapSizeWithoutRehashing(numberOfBarcodes);
			
			trimPointsWriterMap = new HashMap<String, PrintWriter>(mapSize);
			trimmedWriterMap = new HashMap<String, FastqRecordWriter>(mapSize);
			untrimmedWriterMap = new HashMap<String, FastqRecordWriter>(mapSize);
			StreamingIterator<String> iter = null;
			try{
				iter = barcodeDataStore.idIterator();
				while(iter.hasNext()) {
					String id = iter.next();
					trimPointsWriterMap.put(id,
							new PrintWriter(outputDir.createNewFile(prefix+"."+id+".trimpoints")));
					trimmedWriterMap.put(id, new FastqRecordWriterBuilder(outputDir.createNewFile(prefix+"."+id+".trimmed")).build());
					untrimmedWriterMap.put(id, new FastqRecordWriterBuilder(outputDir.createNewFile(prefix+"."+id+".untrimmed")).build());
				}
			}finally{
				IOUtil.closeAndIgnoreErrors(iter);
			}
			
		}
		
		/**
		 * Writes the trim points line, then the original read to the untrimmed file, then a copy
		 * with bases and qualities cut to trimmedRange, keeping the comment. Trimming the sequence
		 * and the qualities with the same range keeps their lengths equal.
		 */
		public void write(FastqRecord fastq, String barcode, Range trimmedRange) throws IOException{
			trimPointsWriterMap.get(barcode).format("%s\t%d\t%d%n", fastq.getId(), trimmedRange.getBegin(CoordinateSystem.RESIDUE_BASED), 
											trimmedRange.getEnd(CoordinateSystem.RESIDUE_BASED) );
			untrimmedWriterMap.get(barcode).write(fastq);
			FastqRecord trimmedRecord = new FastqRecordBuilder(fastq.getId(),
					new NucleotideSequenceBuilder(fastq.getNucleotideSequence()).trim(trimmedRange).build(),
					new QualitySequenceBuilder(fastq.getQualitySequence()).trim(trimmedRange).build()
					).comment(fastq.getComment())
					.build();
			trimmedWriterMap.get(barcode).write(trimmedRecord);
		}

		/**
		 * Closes every writer and ignores individual failures, so an error on one file does not
		 * stop the others from being closed.
		 */
		@Override
		public void close() throws IOException {			
			closeAll(trimPointsWriterMap.values());
			closeAll(untrimmedWriterMap.values());
			closeAll(trimmedWriterMap.values());
		}
		
		private void closeAll(Collection<? extends Closeable> closeables){
			for(Closeable c : closeables){
				IOUtil.closeAndIgnoreErrors(c);
			}
		}
	}
	/**
	 * Works like deconvolveFastq, but only trim points are written, to one file named after the
	 * SFF file with .trimpoints added. No barcode id is recorded and no reads are rewritten.
	 */
	private static void deconvolveSff(File sffFile,
			NucleotideSequenceFastaDataStore barcodeDataStore,
			PrimerDetector primerDetector, long clampLength, ReadWriteFileServer outputDir) throws IOException, DataStoreException {

		FlowgramDataStore datastore = new SffFileDataStoreBuilder(sffFile)
		.hint(DataStoreProviderHint.OPTIMIZE_ITERATION)
		.build();
		StreamingIterator<Flowgram> flowgramIterator =null;
		PrintWriter trimpointsFile = new PrintWriter(outputDir.createNewFile(sffFile.getName()+".trimpoints"));
		try{
			flowgramIterator = datastore.iterator();
			while(flowgramIterator.hasNext()){		   
				Flowgram flowgram = flowgramIterator.next();
				String id = flowgram.getId();
				NucleotideSequence nucleotideSequence = flowgram.getNucleotideSequence();
				Range trimmedRange = detectPrimerHits(barcodeDataStore, primerDetector, clampLength,
						id, nucleotideSequence).getTrimmedRange();
				if(!trimmedRange.isEmpty()) {
					trimpointsFile.format("%s\t%d\t%d%n", id, trimmedRange.getBegin(CoordinateSystem.RESIDUE_BASED),
											trimmedRange.getEnd(CoordinateSystem.RESIDUE_BASED) );
				}
			}
		}finally{
			IOUtil.closeAndIgnoreErrors(flowgramIterator,datastore, trimpointsFile);
		}
	}


	/**
	 * Runs the primer detector over one read against all barcodes. Only a single hit yields a kept
	 * range. Zero or multiple hits are reported on standard output and return TRIMMED_OFF.
	 */
	private static BarcodeTrimmedRange detectPrimerHits(
			NucleotideSequenceFastaDataStore barcodeDataStore,
			PrimerDetector primerDetector, long clampLength, String id,
			NucleotideSequence nucleotideSequence) {
		if(id.equals("SOLEXA4_0022_C0MY2ACXX:8:1101:10109:71404#CCAACA/1")){
			System.out.println("here");
		}
		Map<String,Integer> singleBarcodeHits = new HashMap<String, Integer>();
		List<PrimerHit> hits = primerDetector.detect(nucleotideSequence, barcodeDataStore);
		if(hits.size()==0){
			System.out.println(id + " had no hits");
		}else if(hits.size()<=1){
			PrimerHit hit = hits.get(0);
			String barcode = hit.getId();
			if(!singleBarcodeHits.containsKey(barcode)){
				singleBarcodeHits.put(barcode, 1);
			}else{
				singleBarcodeHits.put(barcode, singleBarcodeHits.get(barcode)+1);
			}	
			DirectedRange hitRange = hit.getDirectedRange();
			final Range trimmedRange;
			// For a reverse hit, the barcode and clamp are cut from the end of the read. In a
			// 100-base read with a hit at 90..99, expanding the begin by 6 gives 84..99, so the
			// kept range is 0..83.
			if(hitRange.getDirection() ==Direction.REVERSE){
				Range clampedRange = new Range.Builder(hitRange.asRange()).expandBegin(clampLength).build();
				Range normalizedRange = Range.ofLength(nucleotideSequence.getLength()).intersection(clampedRange);
				// If the clamped hit reaches position 0, this becomes 0..-1, an empty range, and
				// the caller drops the read.
				trimmedRange = Range.of(0,normalizedRange.getBegin()-1);
			}else{
				// For a forward hit, the start of the read is cut: a hit at 0..9 expands to 0..15,
				// and the kept range is 16..99. Intersecting with the read bounds keeps the clamp
				// from running past either end of the read.
				Range clampedRange = new Range.Builder(hitRange.asRange()).expandEnd(clampLength).build();
				Range normalizedRange = Range.ofLength(nucleotideSequence.getLength()).intersection(clampedRange);
				// If the clamped hit reaches the last base, the begin is one past the end and the
				// range is empty, so the read is dropped.
				trimmedRange = Range.of(normalizedRange.getEnd()+1,nucleotideSequence.getLength()-1);
			}
			return new BarcodeTrimmedRange(barcode, trimmedRange );
		}else{
			System.out.println(id +" had multiple hits + " + hits);
		}
		return BarcodeTrimmedRange.TRIMMED_OFF;
	}

	/**
	 * Prints usage, with a syntax line that shows -fastq and -sff as alternatives.
	 */
	private static void printHelp(Options options) {
		HelpFormatter formatter = new HelpFormatter();
		formatter.printHelp("deconvolutionTrimmer -o <output dir> -b <barcode fasta> [-fastq <fastq file> | -sff <sff file>] [OPTIONS]",
				"find the barcode of each read and trim it off, writing trimpoints (and, for fastq, trimmed and untrimmed reads) per barcode.",
				options, "");
	}
}
