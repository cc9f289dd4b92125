/*
 * Command-line tool that writes one fasta file of ungapped contig consensus sequences for every
 * sample in an Elvira tuple file. main groups the tuples by project and opens one database session
 * per project. For each tuple it finds the newest ace file in the tuple's consed edit directory
 * and the sample's GLK extent. Each ace file is then streamed through write, which appends one
 * record per long enough contig to a single shared writer. The record id and comment are built
 * from the extent's reference and its blinded number and species code attributes.
 */
package org.veltelix.glk.elvira.nextgen;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.hibernate.Session;
import org.veltelix.common.command.CommandLineOptionBuilder;
import org.veltelix.common.command.CommandLineUtils;
import org.veltelix.commonx.auth.tigr.DefaultProjectDbAuthorizer;
import org.veltelix.commonx.auth.tigr.ProjectDbAuthorizer;
import org.veltelix.glk.Extent;
import org.veltelix.glk.ExtentAttributeType;
import org.veltelix.glk.ExtentType;
import org.veltelix.glk.elvira.ElviraGLKSessionBuilder;
import org.veltelix.glk.elvira.ExtentTypeName;
import org.veltelix.glk.helpers.HibernateGLKHelper;
import org.veltelix.jillion.assembly.ace.AbstractAceFileVisitor;
import org.veltelix.jillion.assembly.ace.AceFileParser;
import org.veltelix.jillion.assembly.ace.AceFileVisitor;
import org.veltelix.jillion.assembly.ace.PhdInfo;
import org.veltelix.jillion.assembly.ace.consed.ConsedUtil;
import org.veltelix.jillion.core.Direction;
import org.veltelix.jillion.core.Range;
import org.veltelix.jillion.core.io.IOUtil;
import org.veltelix.jillion.core.residue.nt.NucleotideSequence;
import org.veltelix.jillion.core.residue.nt.NucleotideSequenceBuilder;
import org.veltelix.jillion.fasta.nt.NucleotideSequenceFastaRecordWriter;
import org.veltelix.jillion.fasta.nt.NucleotideSequenceFastaRecordWriterBuilder;

/**
 * {@code CreateFastaSubmission} writes the ungapped consensus sequences
 * of an ace file as fasta records whose deflines are built from GLK sample data.
 *
 */
public class CreateFastaSubmission {

	/**
	 * These values are fixed per ace file; main fills sampleId with the GLK sample extent's
	 * reference rather than the raw tuple id.
	 */
	private final File aceFile;
	private final String sampleId;
	private final String blindedNumber;
	private final String speciesCode;

	public CreateFastaSubmission(File aceFile, String sampleId,
			String blindedNumber, String speciesCode) {
		this.aceFile = aceFile;
		this.sampleId = sampleId;
		this.blindedNumber = blindedNumber;
		this.speciesCode = speciesCode;
	}
	
	/**
	 * Records go to the caller's writer, which this method does not close, so several submissions
	 * can append to one file.
	 */
	public void write(final NucleotideSequenceFastaRecordWriter writer) throws IOException{
		AceFileVisitor consensusVisitor = new AbstractAceFileVisitor() {
			
			@Override
			protected void visitNewContig(String contigId, NucleotideSequence consensus,
					int numberOfBases, int numberOfReads,
					boolean isComplimented) {
				// Contigs whose ungapped consensus is under 200 bases are skipped; a kept contig
				// gets the id sampleId-contigId and the comment blindedNumber speciesCode, e.g.
				// sample 1234 and contig 7 give 1234-7.
				if(consensus.getUngappedLength()>=200){
					
					String id = String.format("%s-%s", sampleId, contigId);
					String comment = String.format("%s %s", blindedNumber, speciesCode);
					NucleotideSequence ungappedConsensus =new NucleotideSequenceBuilder(consensus).ungap().build();
					// The visitor callback cannot throw IOException, so a write failure is
					// rethrown as an unchecked exception carrying the record id.
					try {
						writer.write(id, ungappedConsensus, comment);
					} catch (IOException e) {
						throw new IllegalStateException("error writing fasta record for " +id, e);
					}
				}
			}
			
			// The submission needs nothing from individual reads, so they are ignored.
			@Override
			protected void visitAceRead(String readId, NucleotideSequence validBasecalls,
					int offset, Direction dir, Range validRange, PhdInfo phdInfo,
					int ungappedFullLength) {
				//no-op				
			}
		};
		AceFileParser.parse(aceFile, consensusVisitor);
	}
	
	public static void main(String[] args) throws IOException {
		Options options = new Options();
		// This option has only a short name, so it is given as -in.
		options.addOption( new CommandLineOptionBuilder("in","elvira tuple file of the samples to submit")
				.isRequired(true)
				.build());
		options.addOption(new CommandLineOptionBuilder("o", "output fasta file to write")
						.longName("out")
				.isRequired(true)
						.build());
		options.addOption(new CommandLineOptionBuilder("root_dir", "root directory of file based sample data" +
				" default is "+NextGenUtil.DEFAULT_FILE_ROOT.getAbsolutePath())
				.build());
		options.addOption(new CommandLineOptionBuilder("prefix", "ace file prefix to look for ace files" +
				" DEFAULT = <proj>_<collection>_<sampleId>")
						.build());
		NucleotideSequenceFastaRecordWriter writer =null;
		try{
			CommandLine commandLine = CommandLineUtils.parseCommandLine(options, args);
			File tupleFile = new File(commandLine.getOptionValue("in"));

			// Tuples are grouped by project key because each project needs its own authorizer and
			// session.
			Map<String, List<ElviraTuple>> tupleMap = NextGenUtil.parseElviraTupleFileMap(tupleFile);
			String outputFile = commandLine.getOptionValue("o");
			OutputStream out = new FileOutputStream(outputFile);

			writer = new NucleotideSequenceFastaRecordWriterBuilder(out)
					.build();
			
			File projectRoot;
			if(commandLine.hasOption("root_dir")){
				projectRoot = new File(commandLine.getOptionValue("root_dir"));
			}else{
				projectRoot = NextGenUtil.DEFAULT_FILE_ROOT;
			}

			// A supplied prefix is used for every tuple; otherwise a prefix is generated for each
			// tuple.
			String userSuppliedPrefix = commandLine.hasOption("prefix") ?
					commandLine.getOptionValue("prefix")
					: null;
			
			for(Map.Entry<String, List<ElviraTuple>> entry : tupleMap.entrySet()){
				Session session =null;
			    HibernateGLKHelper helper=null;
				try{
				
					String project = entry.getKey();
					List<ElviraTuple> tuples  = entry.getValue();
				
					ProjectDbAuthorizer auth = new DefaultProjectDbAuthorizer.Builder(project)
					.build();
					session = new ElviraGLKSessionBuilder(auth)
					.build();
					helper= new HibernateGLKHelper(session);
					// The attribute types and the sample type are looked up once per project
					// session and reused for all of that project's tuples.
					ExtentAttributeType speciesCode = helper.getExtentAttributeType("species_code");;
					ExtentAttributeType blindedNumber = helper.getExtentAttributeType("blinded_number");
					
					ExtentType sampleType = helper.getExtentType(ExtentTypeName.SAMPLE);
					
					for(ElviraTuple tuple : tuples){
						
						String prefix = userSuppliedPrefix==null? 
								NextGenUtil.generatePrefixFor(tuple) 
								: userSuppliedPrefix;
						// A missing edit directory raises FileNotFoundException, which leaves main
						// because only ParseException is caught.
						File editDir = NextGenUtil.getConsedEditDirFor(tuple, projectRoot);
						if(!editDir.exists()){
							throw new FileNotFoundException("no edit dir for tuple "+tuple);
						}
						File aceFile = ConsedUtil.getLatestAceFile(editDir, prefix);
						// If no ace file matches the prefix, the newest file with the cas2consed
						// prefix is tried before giving up with MissingAceException.
						if(aceFile==null){
							//try cas2consed
							aceFile = ConsedUtil.getLatestAceFile(editDir, "cas2consed");
							if(aceFile==null){
								throw new MissingAceException(tuple, prefix);
							}
						}
						// Everything from the first underscore onward is dropped to get the sample
						// reference, e.g. 1234_2 becomes 1234.
						String referenceId = tuple.getSampleId().replaceAll( "_.*" , "");
						Extent sampleExtent = helper.getExtent(sampleType, referenceId);
						if(sampleExtent==null){
							throw new IllegalStateException("no GLK Sample Extent for "+referenceId + " tuple = "+tuple);
						}
						CreateFastaSubmission submissionFile = new CreateFastaSubmission(aceFile, 
								sampleExtent.getReference(), 
								sampleExtent.getAttribute(blindedNumber).getValue(), 
								sampleExtent.getAttribute(speciesCode).getValue());
						submissionFile.write(writer);
						
					}
				}finally{
					// The helper is closed whether or not the project's tuples succeed, and any
					// errors from closing it are ignored.
					IOUtil.closeAndIgnoreErrors(helper);
				}
				
				
			}
			
			writer.close();
			
			
			
			
		}catch (ParseException e) {
			printHelp(options);
			System.exit(1);
	
		}
	}

	private static void printHelp(Options options) {
		HelpFormatter formatter = new HelpFormatter();
		formatter.printHelp("createViralFastaSubmission -in <tuple file> " 
				+" -o <output fasta file> [OPTIONS]",
				"write out the ungapped consensus fasta of the given" +
				" next gen Elvira tuple and format deflines"+
				"based on GLK data of that sample",
				options,
				"Created by Alex Morgan");
	}
	
	private static class MissingAceException extends RuntimeException{
		MissingAceException(ElviraTuple tuple, String prefix){
			super(String.format("could not find ace file for %s using prefix %s", tuple, prefix));
		}
	}
}
