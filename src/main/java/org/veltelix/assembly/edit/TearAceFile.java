/*
 * Command-line tool that rewrites an ace file, tearing or trimming the contigs named in a tear
 * file and copying every other contig unchanged. StreamingAceReWriter receives the parse.
 * Untouched contigs are streamed line by line into a temp file beside the output, and listed
 * contigs are built, torn by AceContigEditor and written there with their phd data. Contig and
 * read totals are known only after that pass. main then writes the header with those totals,
 * appends the temp file, deletes it and ends with the collected whole-assembly tags.
 */
package org.veltelix.assembly.edit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.veltelix.common.command.CommandLineOptionBuilder;
import org.veltelix.common.command.CommandLineUtils;
import org.veltelix.jillion.assembly.ace.AbstractAceFileVisitorContigBuilder;
import org.veltelix.jillion.assembly.ace.AceContig;
import org.veltelix.jillion.assembly.ace.AceContigBuilder;
import org.veltelix.jillion.assembly.ace.AceFileParser;
import org.veltelix.jillion.assembly.ace.AceFileUtil;
import org.veltelix.jillion.assembly.ace.AceFileVisitor;
import org.veltelix.jillion.assembly.ace.HighLowAceContigPhdDatastore;
import org.veltelix.jillion.assembly.ace.WholeAssemblyAceTag;
import org.veltelix.jillion.core.Range;
import org.veltelix.jillion.core.Ranges;
import org.veltelix.jillion.core.datastore.DataStoreException;
import org.veltelix.jillion.core.io.IOUtil;
import org.veltelix.jillion.core.residue.nt.NucleotideSequence;
import org.veltelix.jillion.trace.sanger.phd.PhdDataStore;

public class TearAceFile {
	
	public static void main(String[] args) throws DataStoreException, IOException {
		// command line
		Options commandLineOptions = new Options();
		commandLineOptions.addOption(new CommandLineOptionBuilder("ace", "path to input ace file (required)")
											.isRequired(true)
											.build());
		commandLineOptions.addOption(new CommandLineOptionBuilder("o", "path to output ace file (required)")
											.longName("out")
											.isRequired(true)
											.build());
		commandLineOptions.addOption(new CommandLineOptionBuilder("tear_file","path to input 'tear file' (required)")
											.isRequired(true)
											.build());
		commandLineOptions.addOption(CommandLineUtils.createHelpOption());


		// Help is checked before parsing, so asking for it does not fail on the missing required
		// options.
		if (CommandLineUtils.helpRequested(args)) {
			printHelp(commandLineOptions);
			System.exit(0);
		}
		
		CommandLine commandLine = null;
		try {
			commandLine = CommandLineUtils.parseCommandLine(commandLineOptions, args);
		} catch (ParseException e) {
			System.err.println(e.getMessage());
			printHelp(commandLineOptions);
			System.exit(1);
		}
		
		File aceFile = new File(commandLine.getOptionValue("ace"));
		File outputAceFile = new File(commandLine.getOptionValue("o"));
		File tempFile = new File(outputAceFile.getParentFile(),outputAceFile.getName()+".temp");
		Map<String, List<Range>> tearMap = parseTearMap(new File(commandLine.getOptionValue("tear_file")));
		
		IOUtil.mkdirs(tempFile.getParentFile());
		
		OutputStream out = new FileOutputStream(tempFile);
		StreamingAceReWriter streamingAceReWriter = new StreamingAceReWriter(
				aceFile,
				tearMap,
				out);
		try{
			
			// Parsing drives all writing to the temp file through the visitor callbacks.
			AceFileParser.parse(aceFile, streamingAceReWriter);
		}finally{
			IOUtil.closeAndIgnoreErrors(out);
		}
		
		
		OutputStream finalAceOutputStream = null;
		try{
			finalAceOutputStream= new FileOutputStream(outputAceFile);
			// The header uses the totals gathered during parsing, and the temp file's contigs are
			// then copied in behind it.
			AceFileUtil.writeAceFileHeader(streamingAceReWriter.getTotalNumberOfContigs(),
					streamingAceReWriter.getTotalNumberOfReads(), 
					finalAceOutputStream);
			InputStream in = new FileInputStream(tempFile);
			try{
				IOUtil.copy(in, finalAceOutputStream);
			}finally{
				IOUtil.closeAndIgnoreErrors(in);
			}
			//delete tmp file
			IOUtil.delete(tempFile);
			// Whole-assembly tags go after all contigs. Lines read after a contig ends are not
			// copied by the streaming writer, so this loop is their only output.
			for(WholeAssemblyAceTag tag : streamingAceReWriter.getWholeAssemblyTags()){
				AceFileUtil.writeWholeAssemblyTag(tag, finalAceOutputStream);
			}
			
		}finally{
			IOUtil.closeAndIgnoreErrors(finalAceOutputStream);
		}
	}

	private static void printHelp(Options options) {
		HelpFormatter formatter = new HelpFormatter();
		formatter.printHelp("tearAceFile -ace <ace file> -tear_file <read ids file> -o <output ace>", 
				"\tMake a new ace file from the input ace file but with the given contigs trimmed and/or 'torn' apart into multiple contigs as directed by the coordinates in the tear_file.\n"
				+ "\tThe tear_file is a text file where each line contains instructions for how to modify a single contig.  The line is formatted :\n"
				+ "<contig_id>\t<list of ranges>\n"
				+"\n"
				+ "Where the list of ranges is a comma separated list of ranges in the form 'start..stop' and the coordiantes are in contig ungapped residue based coordinates."
				+ "  These are the same coordinates that you see in the Aligned Reads window of consed.\n"
				+ "\tThe given ranges are the portions of the contig TO KEEP! Any portion of the contig not contained in the given ranges is trimmed off.  If the middle of a contig is to be trimmed off, then the remaining pieces of the contig are split into multiple new contigs."
				+ " If a read spans multiple new contigs due to tearing, then that read is removed from ALL contigs since consed does not allow the same read to be present in multiple contigs.\n"
				+"New contigs will be named '<old_name>_<newStart>_<new_end>'. If the contig names already follow the Viral next-gen naming convention: <segment>_<start>_<end>, then the new contigs"
				+ " (either from trimming or splitting) will have their coordinates in their names updated.",options, "Created by Alex Example");
	}
	
	
	/**
	 * Each nonblank line holds a contig id, a run of whitespace, then comma-separated
	 * residue-based ranges, as in "contig7 1..100,201..300". Empty pieces from doubled commas are
	 * skipped. A line with no ranges throws IllegalArgumentException, and a repeated contig id
	 * replaces the earlier line's ranges.
	 */
	public static Map<String, List<Range>> parseTearMap(File file) throws FileNotFoundException{
		Scanner scanner = new Scanner(file);
		Map<String, List<Range>> map = new HashMap<String, List<Range>>();
		while (scanner.hasNextLine()) {
				String line = scanner.nextLine();
				if(line.isEmpty()){
					continue;
				}
				String[] fields = line.split("\\s+", 2);
				
				String contigId = fields[0];
				String[] rangeStrings = fields.length > 1 ? fields[1].split(",") : new String[0];
				List<Range> ranges = new ArrayList<Range>(rangeStrings.length);
				for(String s : rangeStrings){
					if(!s.isEmpty()){
						ranges.add(Range.parseRange(s, Range.CoordinateSystem.RESIDUE_BASED));
					}
				}
				if(ranges.isEmpty()){
					throw new IllegalArgumentException("missing ranges for contig " + contigId);
				}
				map.put(contigId,ranges);
		}
		scanner.close();
		return map;
	}

	
	/**
	 * Parser visitor that decides, contig by contig, between copying raw lines and building the
	 * contig for tearing. streamingCurrentContig is true only from a shouldParseContig call that
	 * declines parsing until the next contig end. currentLine holds the latest line seen while not
	 * streaming, which at shouldParseContig time is that contig's header line. The two totals add
	 * up contigs and reads from both paths for the final header.
	 */
	private static final class StreamingAceReWriter extends AbstractAceFileVisitorContigBuilder{

		private final Map<String, List<Range>> tearMap;

		private final OutputStream out;
		private boolean streamingCurrentContig = false;
		private String currentLine;
		 private long totalNumberOfReads=0L;
		private int totalNumberOfContigs = 0;
		
		private final File aceFile;
		private final AceContigEditor editor = new AceContigEditor();

		private final List<WholeAssemblyAceTag> wholeAssemblyTags = new ArrayList<WholeAssemblyAceTag>();
		
		public StreamingAceReWriter(File aceFile,Map<String, List<Range>> tearMap,
				OutputStream out) {
			this.tearMap = tearMap;
			this.out=out;
			this.aceFile =aceFile;
			
		}
		
		public long getTotalNumberOfReads(){
			return totalNumberOfReads;
		}
		
		public int getTotalNumberOfContigs(){
			return totalNumberOfContigs;
		}
		

		public List<WholeAssemblyAceTag> getWholeAssemblyTags() {
			return wholeAssemblyTags;
		}

		/**
		 * Returns true, asking for a full parse, only for contigs in the tear map. For the rest,
		 * the read count reported here is added to the totals at once, since those contigs never
		 * reach visitContig.
		 */
		@Override
		public boolean shouldParseContig(String contigId, int numberOfBases, int numberOfReads,
				int numberOfBaseSegments, boolean reverseComplimented) {
			streamingCurrentContig = !tearMap.containsKey(contigId);
			if(streamingCurrentContig){
				totalNumberOfReads+=numberOfReads;
				totalNumberOfContigs++;
				//need to get out the contig header line
				//since we're not parsing the whole contig
				//otherwise the parser will just skip it since
				//we might not be keeping it
				try {
					out.write(currentLine.getBytes(IOUtil.UTF_8));
				} catch (IOException e) {
					throw new IllegalStateException("error writing out streamed contig line",e);
				}
			}
			return !streamingCurrentContig;
		}

		
		

		/**
		 * While streaming, each raw line is written out as is; otherwise it is kept in currentLine
		 * for shouldParseContig. Either way the line is still passed to the superclass.
		 */
		@Override
		public synchronized void visitLine(String line) {
			if(streamingCurrentContig){
				try {
					out.write(line.getBytes(IOUtil.UTF_8));
				} catch (IOException e) {
					throw new IllegalStateException("error writing out streamed contig line",e);
				}
			}else{
				currentLine = line;
			}
			super.visitLine(line);
		}
		

		/**
		 * Tear ranges are merged, then each ungapped begin and end is mapped to a gapped consensus
		 * offset, because tearContig works in gapped coordinates. Example: if offsets 0..2 are
		 * real bases and offset 3 is a gap, ungapped range 0..9 becomes gapped 0..10. An empty
		 * list returns early, which leaves the contig out of both the output and the totals.
		 */
		@Override
		protected void visitContig(AceContigBuilder originalAceContigBuilder) {
			AceContig originalAceContig = originalAceContigBuilder.build();
			String id = originalAceContig.getId();
			List<Range> mergedUngappedContigRanges = Ranges.merge(tearMap.get(id));
			
			NucleotideSequence consensus =originalAceContig.getConsensusSequence();
			List<Range> tearRangesForThisContig = new ArrayList<Range>();
	        for(Range ungappedContigRange : mergedUngappedContigRanges){
	        	Range gappedContigRange = Range.of(
	        										consensus.getGappedOffsetFor((int)ungappedContigRange.getBegin()),
	        										consensus.getGappedOffsetFor((int) ungappedContigRange.getEnd()));
	        	tearRangesForThisContig.add(gappedContigRange);
	        }
			//now tear the contig and grab phd info for that contig as well...
			System.out.println(id + " " +tearRangesForThisContig);
			if(tearRangesForThisContig.isEmpty()){
				return;
			}
	        List<AceContig> tornContigs = editor.tearContig(originalAceContig, tearRangesForThisContig);
			// The phd store is created for this contig id only, and each torn contig is written
			// with it. The totals grow only by what was actually written, so reads removed by
			// tearing are not counted. Any failure stops the run as an IllegalStateException
			// naming the contig.
			try {
					//load phd info for just this contig
					PhdDataStore phdDataStore = HighLowAceContigPhdDatastore.create(aceFile, id);
					long numberOfReadsInTornContigs=0L;
					for(AceContig tornContig : tornContigs){
						numberOfReadsInTornContigs += tornContig.getNumberOfReads();
						AceFileUtil.writeAceContig(tornContig, phdDataStore, out);
					}
					if(!tornContigs.isEmpty()){
						totalNumberOfContigs+=tornContigs.size();
						totalNumberOfReads+=numberOfReadsInTornContigs;
					}
			} catch (Exception e) {
				throw new IllegalStateException("error tearing contig " + id,e);
			}
			
		}

		/**
		 * Clears the streaming flag at each contig end, so lines between contigs, such as tags,
		 * are not copied until another contig is accepted for streaming.
		 */
		@Override
		public AceFileVisitor.EndContigReturnCode getEndContigReturnCode() {
			streamingCurrentContig=false;
			return AceFileVisitor.EndContigReturnCode.KEEP_PARSING;
		}

		/**
		 * Collected for main, which writes them after the copied contigs.
		 */
		@Override
		public void visitWholeAssemblyTag(String type, String creator,
				Date creationDate, String data) {
			wholeAssemblyTags.add(new WholeAssemblyAceTag(type, creator, creationDate, data));
			
		}

	}

}
