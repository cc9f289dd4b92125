/*
 * Command-line tool that trims primer sequences off the exact ends of each sample's reference
 * FASTA. For every tuple in the tuple file it finds reference_fasta/reference.fasta under the
 * sample directory. It compares the reference's first bases with the forward primer, and the
 * reverse complement of its last bases with the reverse primer, then deletes the matched bases.
 * Rewritten records are collected in an in-memory buffer. The file is overwritten, after a
 * timestamped backup copy is made, only when that buffer holds output.
 */
package org.veltelix.elvira.viral.nextgen;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.veltelix.common.command.CommandLineOptionBuilder;
import org.veltelix.common.command.CommandLineUtils;
import org.veltelix.glk.elvira.nextgen.ElviraTuple;
import org.veltelix.glk.elvira.nextgen.NextGenUtil;
import org.veltelix.jillion.core.Direction;
import org.veltelix.jillion.core.Range;
import org.veltelix.jillion.core.datastore.DataStoreException;
import org.veltelix.jillion.core.datastore.DataStoreProviderHint;
import org.veltelix.jillion.core.io.IOUtil;
import org.veltelix.jillion.core.residue.nt.Nucleotide;
import org.veltelix.jillion.core.residue.nt.NucleotideSequence;
import org.veltelix.jillion.core.residue.nt.NucleotideSequenceBuilder;
import org.veltelix.jillion.core.util.DateUtil;
import org.veltelix.jillion.core.util.iter.StreamingIterator;
import org.veltelix.jillion.fasta.nt.NucleotideSequenceFastaFileDataStoreBuilder;
import org.veltelix.jillion.fasta.nt.NucleotideSequenceFastaRecord;
import org.veltelix.jillion.fasta.nt.NucleotideSequenceFastaRecordWriter;
import org.veltelix.jillion.fasta.nt.NucleotideSequenceFastaRecordWriterBuilder;

public class TrimLongRangePrimersFromReference {
	
	public static void main(String[] args) throws DataStoreException, IOException {
		Options options = new Options();
		options.addOption(new CommandLineOptionBuilder("tuple", "input tuple file (required) ")
			.isRequired(true)
			.build());
		options.addOption(new CommandLineOptionBuilder("f", "forward primer sequence (if not specified, -r is required) ")
				.longName("forward")
				.build());
		options.addOption(new CommandLineOptionBuilder("r", "reverse primer sequence, this program will actually match against the reverse compliment of this sequence (" +
				"(if not specified, -f is required) ")
				.longName("reverse")
				.build());
		options.addOption(CommandLineUtils.createHelpOption());
		
		if(CommandLineUtils.helpRequested(args)){
	         printHelp(options);
	         System.exit(0);
		}
		
		try{
			CommandLine commandLine = CommandLineUtils.parseCommandLine(options, args);
			boolean hasForward = commandLine.hasOption("f");
			boolean hasReverse = commandLine.hasOption("r");
			// At least one primer is needed; this IllegalArgumentException is not caught by the
			// ParseException handler below, so it propagates out of main.
			if(!hasForward && !hasReverse){
				throw new IllegalArgumentException("need to speicfy either -f or -r options (or both)"); 
			}
			NucleotideSequence forwardSequence = hasForward? new NucleotideSequenceBuilder(commandLine.getOptionValue("f")).build() : null;
			// The reverse primer is kept as given: it is matched against the reverse complement
			// of the reference's end.
			NucleotideSequence reverseSequence = hasReverse? new NucleotideSequenceBuilder(commandLine.getOptionValue("r"))
																		.build() : null;
			
			// Each range starts at offset 0 and spans the primer's length, so it selects the first
			// primer-length bases, e.g. a 20-base primer gives offsets 0 to 19.
			final Range forwardRange = hasForward? Range.ofLength(forwardSequence.getLength()) : null;
			final Range reverseRange = hasReverse? Range.ofLength(reverseSequence.getLength()) : null;
			for(ElviraTuple tuple : NextGenUtil.parseElviraTupleFile(new File(commandLine.getOptionValue("tuple")))){
				File sampleDir = NextGenUtil.getSampleRootDirFor(tuple);
				// Tuples without a sample directory or reference file are reported on stderr and
				// skipped, so one bad tuple does not stop the rest.
				if(sampleDir ==null || !sampleDir.exists()){
					System.err.println("WARNING: sample dir for tuple " + tuple + " does not exist. skipping...");
					continue;
				}
				File referenceFile = new File(sampleDir, "reference_fasta/reference.fasta");
				if(!referenceFile.exists()){
					System.err.println("WARNING: reference file for tuple " + tuple + " does not exist. skipping...");
					continue;
				}
				System.out.println(tuple);	
				StreamingIterator<NucleotideSequenceFastaRecord> referenceIter = null;
				// Records are written to memory first so the reference file is only replaced after
				// it has been read to the end.
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				NucleotideSequenceFastaRecordWriter writer = new NucleotideSequenceFastaRecordWriterBuilder(output)
					.build();
				try{
					
					referenceIter =new NucleotideSequenceFastaFileDataStoreBuilder(referenceFile)
																		.hint(DataStoreProviderHint.OPTIMIZE_ITERATION)
																		.build()
																		.iterator();
					while(referenceIter.hasNext()){
						NucleotideSequenceFastaRecord currentReference = referenceIter.next();
						NucleotideSequence referenceSequence = currentReference.getSequence();
						
						System.out.println(currentReference.getId());
						// Both deletions apply to this one copy; the end is trimmed before the
						// start so that offsets computed from the untrimmed length still point at
						// the last bases.
						NucleotideSequenceBuilder trimmedReferenceBuilder = new NucleotideSequenceBuilder(referenceSequence);
						if(hasReverse){		
							// Reverse-complementing the whole reference moves its last bases to
							// the front, so trimming to reverseRange gives the reverse complement
							// of the final primer-length bases.
							NucleotideSequence endSequence = new NucleotideSequenceBuilder(referenceSequence)
																								.reverseComplement()
																								.trim(reverseRange)
																								.build();
							
							int numberOfBasesToTrimFromEnd = numberOfBasesThatMatchPrimer(reverseSequence, endSequence,Direction.FORWARD);
							if(numberOfBasesToTrimFromEnd > 0){
								long referenceLength = referenceSequence.getLength();
								// Builder(n) gives offsets 0 to n-1, and the shift moves it to the
								// end, e.g. a 1000-base reference with 5 matched bases gives
								// offsets 995 to 999.
								Range trimRange = new Range.Builder(numberOfBasesToTrimFromEnd)
										.shift(referenceLength- numberOfBasesToTrimFromEnd)
										.build();
								System.out.println("trimming reverse primer from " + trimRange.toString(Range.CoordinateSystem.RESIDUE_BASED));
								trimmedReferenceBuilder.delete(trimRange);
							}
						}
						if(hasForward){
							NucleotideSequence beginSequence = new NucleotideSequenceBuilder(referenceSequence)
																					.trim(forwardRange)
																					.build();
							
							// Direction.FORWARD drops leading primer bases, so the longest primer
							// suffix that matches the reference's first bases is found, e.g.
							// primer ACGTT against a reference starting GTTCA matches GTT and
							// returns 3.
							int numberOfBasesToTrimFromBeginning = numberOfBasesThatMatchPrimer(forwardSequence, beginSequence, Direction.FORWARD);
							if(numberOfBasesToTrimFromBeginning > 0){
								// Offsets 0 to n-1 are the first n bases; deleting them does not
								// disturb the earlier end trim.
								Range trimRange = new Range.Builder(numberOfBasesToTrimFromBeginning)
										.build();
								System.out.println("trimming forward primer from " + trimRange.toString(Range.CoordinateSystem.RESIDUE_BASED));
								trimmedReferenceBuilder.delete(trimRange);
							}
						}
							
						
						NucleotideSequence trimmedReference = trimmedReferenceBuilder.build();
						// The id and comment are kept, so only the sequence of each record
						// changes.
						writer.write(currentReference.getId(), trimmedReference, currentReference.getComment());
						
					}
					
					
				}finally{
					// The iterator and writer are closed even if reading fails, and the writer is
					// closed before the buffer's size is checked below.
					IOUtil.closeAndIgnoreErrors(referenceIter, writer);
				}
				// The buffer is non-empty whenever at least one record was written, whether or not
				// any bases were trimmed.
				if(output.size() >0){
					// The backup is made before the PrintWriter below truncates the original file.
					copyOldReferenceFile(referenceFile);
					PrintWriter trimmedWriter= new PrintWriter(referenceFile, "UTF-8");
					trimmedWriter.print(new String(output.toByteArray(), IOUtil.UTF_8));
					trimmedWriter.close();
				}
			}
			
		}catch(ParseException e){
	         System.err.println( e.getMessage());
	         System.exit(1);
		}
       

	}
	
	/**
	 * Returns how many bases of the primer match the reference. The full primer is tried first; on
	 * each mismatch one base is dropped (the first for FORWARD, otherwise the last) and the
	 * shorter piece is tried again. It stops at the first match or when no bases remain, so 0
	 * means not even one base matched. The reference subsequence must have at least as many bases
	 * as the primer.
	 */
	private static int numberOfBasesThatMatchPrimer(NucleotideSequence primer, NucleotideSequence referenceSubSequence, Direction primerDirection){
		List<Nucleotide> currentPrimerList = new ArrayList<Nucleotide>( (int) primer.getLength());
		for(Nucleotide n : primer){
			currentPrimerList.add(n);
		}
		boolean matched;
		// A do-while is used so the full primer is always tested once; an empty primer matches
		// trivially and gives 0.
		do{
			matched = primerMatchesReference(currentPrimerList, referenceSubSequence);
			//slide the edge and try again
			if(currentPrimerList.size() >0 &&!matched){
				if(primerDirection == Direction.FORWARD){
					// subList returns a view over the same list, so each slide avoids copying the
					// bases.
					currentPrimerList = currentPrimerList.subList(1, currentPrimerList.size());
				}else{
					currentPrimerList = currentPrimerList.subList(0, currentPrimerList.size()-1);
				}
			}
		 }while(currentPrimerList.size() >0 &&!matched);
		
		// If nothing matched the loop ended with an empty list, so this is 0.
		return currentPrimerList.size();
	}

	/**
	 * Compares the primer base by base against the start of the reference using Nucleotide.matches
	 * rather than equality, and stops when the primer runs out, so extra reference bases are
	 * ignored.
	 */
	private static boolean primerMatchesReference(
			Iterable<Nucleotide> primer,
			NucleotideSequence referenceSubsequence) {
		Iterator<Nucleotide> primerIterator = primer.iterator();
		Iterator<Nucleotide> refIterator = referenceSubsequence.iterator();
		while(primerIterator.hasNext()){
			Nucleotide primerNt = primerIterator.next();
			// If the reference is shorter than the primer, Iterator.next throws
			// NoSuchElementException here.
			Nucleotide refNt = refIterator.next();
			if(!primerNt.matches(refNt)){
				return false;
			}
								
		}
		return true;
	}

	/**
	 * Copies the reference to reference.fasta_<millis> in the same directory, where millis is the
	 * current time in milliseconds, so repeated runs produce distinct backups.
	 */
	private static void copyOldReferenceFile(File referenceFile)
			throws IOException {
		InputStream in = new FileInputStream(referenceFile);
		long time = DateUtil.getCurrentDate().getTime();
		OutputStream out = new FileOutputStream(new File(referenceFile.getParentFile(), "reference.fasta_" + time));
		IOUtil.copy(in, out);
		IOUtil.closeAndIgnoreErrors(in, out);
	}
	/**
	 * Prints usage, a description of the trimming behaviour and the option list to standard
	 * output.
	 */
	private static void printHelp(Options options) {
		HelpFormatter formatter = new HelpFormatter();
	    formatter.printHelp("trimLongRangePrimersFromEndsOfReference -tuple <tuple file> -f <forward primer sequence> -r <reverse primer sequence>" , 
	    		"For each sample in the given tuple file,"
	    		+ " the reference.fasta in the <next_gen_sample_directory>/reference_fasta directory"
	    		+ " is read and the edge primers specified by the -f and -r parameters are trimmed off the edges."
	    		+ " Only the exact edges are compared.  Partial primers are also trimmed if they are"
	    		+ " at the exact edge.  "
	    		+ " If any trims occur,  the reference.fasta file is updated and a copy of the"
	    		+ " original file is made in the same directory named reference.fasta_<timestamp>" , options, "\n"
	    		+ "PLEASE NOTE: In its current form, this program will even trim a single base if "
	    		+ "the last base in the primer matches the the first (or last if reverse primer) base at the edge of the consensus.\n"
	    		+"Created by Alex Morgan" );
	}


}
