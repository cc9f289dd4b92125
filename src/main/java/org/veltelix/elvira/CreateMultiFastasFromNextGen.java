/*
 * Command-line tool that reads a tuple file, finds each tuple's latest ace file in its Consed edit
 * directory, and writes every contig's ungapped consensus to per-segment multi-FASTA files. main
 * parses the options and loops over the tuples, skipping any without an edit directory or ace
 * file; parseSegmentsFromAceFile streams the contigs of one ace file. Writers live in a map keyed
 * by segment name that is shared across all tuples. As a result, each segment file is created once
 * and collects contigs from every ace file, and main closes them all at the end.
 */
package org.veltelix.elvira;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.veltelix.common.command.CommandLineOptionBuilder;
import org.veltelix.common.command.CommandLineUtils;
import org.veltelix.common.io.fileServer.DirectoryFileServer;
import org.veltelix.common.io.fileServer.ReadWriteFileServer;
import org.veltelix.glk.elvira.nextgen.ElviraTuple;
import org.veltelix.glk.elvira.nextgen.NextGenUtil;
import org.veltelix.jillion.assembly.ace.AceContig;
import org.veltelix.jillion.assembly.ace.AceFileContigDataStore;
import org.veltelix.jillion.assembly.ace.AceFileDataStoreBuilder;
import org.veltelix.jillion.assembly.ace.consed.ConsedUtil;
import org.veltelix.jillion.core.datastore.DataStoreException;
import org.veltelix.jillion.core.datastore.DataStoreProviderHint;
import org.veltelix.jillion.core.io.IOUtil;
import org.veltelix.jillion.core.residue.nt.NucleotideSequence;
import org.veltelix.jillion.core.residue.nt.NucleotideSequenceBuilder;
import org.veltelix.jillion.core.util.iter.StreamingIterator;
import org.veltelix.jillion.fasta.nt.NucleotideSequenceFastaRecordWriter;
import org.veltelix.jillion.fasta.nt.NucleotideSequenceFastaRecordWriterBuilder;

public class CreateMultiFastasFromNextGen {

	public static void main(String[] args) throws IOException, DataStoreException {
		Options options = new Options();
        options.addOption(new CommandLineOptionBuilder("in","input tuple file (required)").isRequired(true).build());
        options.addOption(new CommandLineOptionBuilder("prefix","file prefix that will start every output file name (required).").isRequired(true).build());
        options.addOption(new CommandLineOptionBuilder("o","path to output directory (required)."
        		+ "  Will get created if does not yet exist").isRequired(true).build());
        
        options.addOption(CommandLineUtils.createHelpOption());
        
        // Help is checked before parsing, so a help request works even when required options are
        // absent.
        if(CommandLineUtils.helpRequested(args)){
            printHelp(options);
            System.exit(0);
        }
        try{
            CommandLine commandLine = CommandLineUtils.parseCommandLine(options, args);
            
            ReadWriteFileServer outputDir=DirectoryFileServer.createReadWriteDirectoryFileServer(commandLine.getOptionValue("o"));
            String prefix = commandLine.getOptionValue("prefix");
        
            // Maps segment name to an open writer; filled lazily by parseSegmentsFromAceFile and
            // closed only after all tuples are processed.
            Map<String,NucleotideSequenceFastaRecordWriter> outputMap = new HashMap<>();
            
            File tupleFile = new File(commandLine.getOptionValue("in"));
            for(ElviraTuple tuple : NextGenUtil.parseElviraTupleFile(tupleFile)){
            	File editDir = NextGenUtil.getConsedEditDirFor(tuple);
            	// A tuple without an edit directory is reported on stderr and skipped instead of
            	// aborting the run.
            	if(!editDir.exists()){
            		System.err.println("edit dir does not exist for "+tuple);
            		continue;
            	}
            	String acePrefix=NextGenUtil.generatePrefixFor(tuple);
            	
            	// Looks first for the newest ace file named with the tuple's prefix, then falls
            	// back to the cas2consed prefix.
            	File aceFile = ConsedUtil.getLatestAceFile(editDir, acePrefix);
            	if(aceFile==null){
            		acePrefix = "cas2consed";
            		aceFile = ConsedUtil.getLatestAceFile(editDir, acePrefix);
            	}
            	if(aceFile==null){
            		System.err.println("could not find ace file for "+tuple);
            		continue;
            	}
            	parseSegmentsFromAceFile(tuple,aceFile,outputMap,outputDir,prefix);
            }
            //close all files
            for(NucleotideSequenceFastaRecordWriter writer : outputMap.values()){
            	// Close errors are ignored, so every writer in the map gets a close attempt.
            	IOUtil.closeAndIgnoreErrors(writer);
            }
        }catch(ParseException e){
            // On a parse failure the message and help are printed, and main then returns without
            // processing anything.
            System.err.println(e.getMessage());
            printHelp(options);
            
        }
	}

	/**
	 * Streams contigs from one ace file through a datastore built for iteration and appends each
	 * ungapped consensus to its segment's writer. The writer and its file are created the first
	 * time a segment is seen.
	 */
	private static void parseSegmentsFromAceFile(
			ElviraTuple tuple, File aceFile, Map<String,NucleotideSequenceFastaRecordWriter> writerMap,
			ReadWriteFileServer outputDir, String prefix) throws DataStoreException, IOException {
    	AceFileContigDataStore datastore = new AceFileDataStoreBuilder(aceFile)
		.hint(DataStoreProviderHint.OPTIMIZE_ITERATION)
		.build();
    	StreamingIterator<AceContig> iter=null;
    	try{
    		iter = datastore.iterator();
    		while(iter.hasNext()){
    			AceContig contig = iter.next();
    			String contigId = contig.getId();
    			// Maps the contig id to its segment name; the help text describes mixed contigs
    			// such as HAa and HAb being written to the HA file.
    			String segmentName = NextGenUtil.getSegmentNameFrom(contigId, true);
    			if(!writerMap.containsKey(segmentName)){
    				// Example: prefix run1 and segment HA give the file run1.HA.consensus.fasta in
    				// the output directory.
    				File newFile = outputDir.createNewFile(String.format("%s.%s.consensus.fasta", prefix,segmentName));
    				NucleotideSequenceFastaRecordWriter out = new NucleotideSequenceFastaRecordWriterBuilder(newFile).build();
    				writerMap.put(segmentName, out);
    			}
    			NucleotideSequenceFastaRecordWriter out = writerMap.get(segmentName);
    			

    			// The FASTA id joins the tuple prefix and the contig id with a dash, so records
    			// from different tuples in one file carry their tuple's prefix.
    			String fastaId=String.format("%s-%s", NextGenUtil.generatePrefixFor(tuple),contigId);
    			// Gaps are removed so the record holds the plain consensus bases.
    			NucleotideSequence ungappedSequence = new NucleotideSequenceBuilder(contig.getConsensusSequence())
				.ungap()
				.build();
    			// The ace file name is passed as the record's comment, recording which ace file
    			// each record came from.
    			out.write(fastaId, ungappedSequence, aceFile.getName());
    		}
    	}finally{
    		// Closing in finally releases the ace file whether or not every contig was written;
    		// the writers stay open for later ace files.
    		IOUtil.closeAndIgnoreErrors(iter,datastore);
    	}
		
	}

	private static void printHelp(Options options) {
        HelpFormatter formatter = new HelpFormatter();
        formatter.printHelp(
        		"createMultiFastasFromNextGen [OPTIONS]",
        		"Parse the latest ace files from a given tuple file and "
        		+ "write out all the contig consensus sequences to multi-fasta files."
        		+ "  There will be one file per sequence type named <prefix>.<segment>.consensus.fasta."
        		+ "  For example, for flu samples, there will be 8 output files, one for each segment and each "
        		+ "file will contain all the contig consensus sequences for that particular segment.\n"
        		+ "If there are any mixed samples, those contigs will be included in the general segment file "
        		+ "so any HAa and HAb contigs will get written to the HA file.",
        		options, "Created by Jordan Smith");
    }

}
