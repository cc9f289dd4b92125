/*
 * Command-line pipeline for one tuple that runs three tools in-process by calling their main
 * methods with generated argument arrays. Cas2Consed3 converts a cas file into a consed directory.
 * NextGenClosureAceContigTrimmer turns the resulting ace.1 and its AGP into an ace.2 with a new
 * AGP. Ace2Fasta writes the ace.2 consensus as FASTA. Default paths for the output directory, cas
 * file and chromat_dir are derived from the tuple and root directory, and any existing output
 * directory is deleted first. With no_phdball only the first tool runs.
 */
package org.veltelix.elvira.viral.nextgen;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.veltelix.assembly.ace.Ace2Fasta;
import org.veltelix.assembly.cas.Cas2Consed3;
import org.veltelix.common.command.CommandLineOptionBuilder;
import org.veltelix.common.command.CommandLineUtils;
import org.veltelix.glk.elvira.nextgen.ElviraTuple;
import org.veltelix.glk.elvira.nextgen.NextGenUtil;
import org.veltelix.jillion.assembly.ace.consed.ConsedUtil;
import org.veltelix.jillion.core.datastore.DataStoreException;
import org.veltelix.jillion.core.io.IOUtil;

public class ViralCas2ConsedPipeline {
	
	public static void main(String[] args) throws IOException, TrimmerException, DataStoreException {
		Options options = new Options();
		options.addOption(new CommandLineOptionBuilder("tuple", "single tuple to convert")
			.isRequired(true)
			.build());
		options.addOption(CommandLineUtils.createHelpOption());
		options.addOption(new CommandLineOptionBuilder("root_dir", "path to root dir default = " + NextGenUtil.DEFAULT_FILE_ROOT)
					.build());
		options.addOption(new CommandLineOptionBuilder("prefix", "prefix to name ace file default =  <project>_<collection>_<bac_id>")
			.build());
		options.addOption(new CommandLineOptionBuilder("o", "path to output consed dir default = root_dir/<project>/<collection>/<bac id>/mapping/consed_with_sanger")
		.build());
		options.addOption(new CommandLineOptionBuilder("cas", "path cas file to convert default = "
				+ "root_dir/<project>/<collection>/<bac id>/mapping/<prefix>_hybrid_edited_refs.cas")
				.build());
		options.addOption(new CommandLineOptionBuilder("chromat_dir", "path chromat_dir containing original scf files default = " 
						+ "root_dir/<project>/<collection>/<bac id>/mapping/chromat_dir")
				.build());
		options.addOption(new CommandLineOptionBuilder("useIllumina", "any FASTQ files in this assembly are encoded in Illumina 1.3+ format (default is Sanger)")
				.isFlag(true)
				.build());
		options.addOption(new CommandLineOptionBuilder("no_phdball", "do not make a phd.ball. instead, make individual phd.1 files for each read (not recommended)")
				.isFlag(true)
				.build());
		options.addOption(new CommandLineOptionBuilder("no_untrim", "This sample does not have any additional untrimmed data "
				+ "that was trimmed off prior to CLC (default is there is untrimmed data)")
				.isFlag(true)
				.build());
		options.addOption(new CommandLineOptionBuilder("preserve_edits", "The sanger fasta data has been edited so that it is different than the chromatograms."
					+"  This also requires untrimmed .qual and .pos files.")
				.isFlag(true)
				.build());
		options.addOption(new CommandLineOptionBuilder("use_conic", "Use conic ambiguity caller instead of most frequent")
				.isFlag(true)
				.build());
		if(CommandLineUtils.helpRequested(args)){
	         printHelp(options);
	         System.exit(0);
		}
		
		try{
			CommandLine commandLine = CommandLineUtils.parseCommandLine(options, args);
			ElviraTuple tuple = NextGenUtil.parseElviraTupleFrom(commandLine.getOptionValue("tuple"));

			// Without -prefix the name comes from the tuple, and it names the ace files, the AGP
			// files and the default cas file.
			String prefix = commandLine.hasOption("prefix")? commandLine.getOptionValue("prefix") : NextGenUtil.generatePrefixFor(tuple);
			File rootDir = commandLine.hasOption("root_dir")? new File(commandLine.getOptionValue("root_dir")) : NextGenUtil.DEFAULT_FILE_ROOT;
			// The default output directory is the parent of the tuple's consed edit directory.
			File consedOutputDir = commandLine.hasOption("o")
						? new File(commandLine.getOptionValue("o"))
						: NextGenUtil.getConsedEditDirFor(tuple, rootDir).getParentFile();
	
			// The default cas file sits two levels above the edit directory, i.e. beside the
			// default output directory; it is not affected by -o.
			File casFile =commandLine.hasOption("cas")
						? new File(commandLine.getOptionValue("cas"))
						: new File(NextGenUtil.getConsedEditDirFor(tuple, rootDir).getParentFile().getParentFile(), prefix +"_hybrid_edited_refs.cas");
			
			// The whole output directory is removed so files from an earlier run cannot mix with
			// the new conversion.
			if(consedOutputDir.exists()){
				IOUtil.recursiveDelete(consedOutputDir);
			}
			
			
			//create cas2consed args
			List<String> cas2consedArgs = new ArrayList<String>();
			cas2consedArgs.add("-cas");
			cas2consedArgs.add(casFile.getAbsolutePath());
			cas2consedArgs.add("-o");
			cas2consedArgs.add(consedOutputDir.getAbsolutePath());
			cas2consedArgs.add("-prefix");
			cas2consedArgs.add(prefix);
			// Untrimmed data is assumed by default, so -has_untrimmed is passed unless no_untrim
			// is set.
			if(!commandLine.hasOption("no_untrim")){
				cas2consedArgs.add("-has_untrimmed");
			}
			
			if(commandLine.hasOption("useIllumina")){
				cas2consedArgs.add("-useIllumina");
			}
			if(commandLine.hasOption("no_phdball")){
				cas2consedArgs.add("-no_phdball");
			}
			if(commandLine.hasOption("preserve_edits")){
				cas2consedArgs.add("-preserve_edits");
			}
			
			File chromatDir = commandLine.hasOption("chromat_dir")
								? new File(commandLine.getOptionValue("chromat_dir"))
								: new File(NextGenUtil.getConsedEditDirFor(tuple, rootDir).getParentFile().getParentFile(), "chromat_dir");
			// A chromat_dir that does not exist is left out of the arguments without any warning.
			if(chromatDir.exists()){
				cas2consedArgs.add("-chromat_dir");
				cas2consedArgs.add(chromatDir.getAbsolutePath());
			}
			
			if(commandLine.hasOption("use_conic")){
				cas2consedArgs.add("-use_conic");
			}
			// These two flags are always passed; the trimmer step below reads an AGP named after
			// the ace.1 file.
			cas2consedArgs.add("-pseduomolecule_fasta");
			cas2consedArgs.add("-agp");
			System.out.println("running cas2consed...");
			Cas2Consed3.main(cas2consedArgs.toArray(new String[0]));
			
			// The ace files are looked for in the edit directory that ConsedUtil derives from the
			// output directory.
			File editDir =ConsedUtil.getEditDirFor(consedOutputDir);
			
			// The ace.1 is the one expected from Cas2Consed3 under this prefix, and the trimmer
			// writes the ace.2 beside it.
			File ace= new File(editDir,prefix +".ace.1");
			File trimmedAce = new File(editDir, prefix +".ace.2");
			
			//without a phd ball the closure trimmer and ace2fasta are skipped
			if(commandLine.hasOption("no_phdball")){
				System.out.println("no phdball so not running trimmer...");
				
			}else{
				System.out.println("running closure trimmer...");
				// AGP files live in the output directory, not the edit directory, e.g. prefix p
				// gives p.ace.1.agp as input and p.ace.2.agp as output.
				File inAgp = new File(consedOutputDir, ace.getName() +".agp");
				File outAgp = new File(consedOutputDir, trimmedAce.getName()+".agp");
				NextGenClosureAceContigTrimmer.main( new String[]{
						"-ace", ace.getAbsolutePath(),
						"-out", trimmedAce.getAbsolutePath(),
						"-in_agp", inAgp.getAbsolutePath(),
						"-out_agp", outAgp.getAbsolutePath()
						});
				
				// The consensus FASTA is named after the trimmed ace, e.g.
				// p.ace.2.consensus.fasta.
				File consensusFastaFile = new File(consedOutputDir, trimmedAce.getName()+".consensus.fasta");
				
				System.out.println("running ace2fasta...");
				Ace2Fasta.main(new String[]{
						"-ace", trimmedAce.getAbsolutePath(),
						"-out", consensusFastaFile.getAbsolutePath()
				});
			}
		}catch(ParseException e){
			e.printStackTrace();
			printHelp(options);
			System.exit(0);
		}
	}
	/**
	 * Prints usage, a one-line description of the three steps and the option list.
	 */
	private static void printHelp(Options options) {
		HelpFormatter formatter = new HelpFormatter();
	    formatter.printHelp("viralCas2ConsedPipeline -tuple <single tuple> [OPTIONS]" , 
	    		"run cas2consed, next-gen closure trimmer to make an ace.2 then ace2fasta to generate a consensus fasta for the ace.2" , options,
	    		"Created by Alex Morgan" );
	}

}
