/*
 * Submits one grid job per sample in a tuple file, each running an external cas2consed pipeline
 * executable whose path comes from a classpath config file read at class load. Most command-line
 * flags (no_phdball, preserve_edits, root_dir, no_untrim, use_conic) are forwarded to each job,
 * while max_jobs, q and project_code control the submission itself. A DRMAA session is opened
 * before parsing, and the jobs are sent through an executor that limits concurrency. The program
 * waits on every job, then shuts the executor down and leaves the session.
 */
package org.veltelix.elvira.viral.nextgen;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.ggf.drmaa.DrmaaException;
import org.ggf.drmaa.Session;
import org.ggf.drmaa.SessionFactory;
import org.veltelix.common.command.Command;
import org.veltelix.common.command.CommandLineOptionBuilder;
import org.veltelix.common.command.CommandLineUtils;
import org.veltelix.common.command.grid.GridJob;
import org.veltelix.common.command.grid.GridJobBuilder;
import org.veltelix.common.command.grid.GridJobBuilders;
import org.veltelix.common.command.grid.GridJobExecutorService;
import org.veltelix.common.command.grid.JcviQueue;
import org.veltelix.common.command.grid.SimpleGridJob;
import org.veltelix.glk.elvira.nextgen.ElviraTuple;
import org.veltelix.glk.elvira.nextgen.NextGenUtil;
import org.veltelix.jillion.core.io.IOUtil;

public class GridMultiRunViralCas2ConsedPipeline {
	/**
	 * Set once by the static initializer and used as the command for every job.
	 */
	private static final File viralCas2ConsedPipelineExe;
	private static final int DEFAULT_NUMBER_OF_CONCURRENT_JOBS=30;
	static{
		try {
			// Failure to read the config makes class initialization fail before main runs.
			viralCas2ConsedPipelineExe = getPathToCas2ConsedPipeline();
		} catch (IOException e) {
			throw new RuntimeException("error reading property file",e);
		}
	}
	
	public static void main(String[] args) throws DrmaaException, FileNotFoundException, InterruptedException{
		Options options = new Options();

		options.addOption(new CommandLineOptionBuilder("in","tuple file")
						.isRequired(true)
						.build());
		options.addOption(new CommandLineOptionBuilder("project_code","the project code to run on the grid")
						.isRequired(true)
						.build());
		options.addOption(new CommandLineOptionBuilder("max_jobs","the max number of jobs to run on the grid at the same time" +
				" this program will schedule the grid submission accordingly so the tuple file can have as many samples to convert as needed." +
				" default = "+DEFAULT_NUMBER_OF_CONCURRENT_JOBS)
						.build());
		options.addOption(new CommandLineOptionBuilder("root_dir","root output directory default = "+NextGenUtil.DEFAULT_FILE_ROOT.getAbsolutePath())
				.build());
		
		options.addOption(CommandLineUtils.createHelpOption());
		// The boolean flags below carry no value; when present, each is passed on to the child
		// command as the same flag.
		options.addOption(new CommandLineOptionBuilder("no_phdball", "do not make a phd.ball. instead, make individual phd.1 files" +
				" for each read (not recommended)")
				.isFlag(true)
				.build());
		options.addOption(new CommandLineOptionBuilder("preserve_edits","The sanger fasta data has been edited so that it is different than the chromatograms.  This also requires untrimmed .qual and .pos files.")
						.isFlag(true)
						.build());
		options.addOption(new CommandLineOptionBuilder("q","name of the grid queue to use, ie 'himem' 'fast' etc; if not specified, then 'default' queue is used.")
							.build());
		options.addOption(new CommandLineOptionBuilder("no_untrim","This sample does not have any additional untrimmed data that was trimmed off prior to CLC (default is there is untrimmed data)")
							.isFlag(true)
							.build());
		options.addOption(new CommandLineOptionBuilder("use_conic","Use conic ambiguity caller instead of most frequent")
				.isFlag(true)
				.build());
		// Checked before the session is created, so asking for help needs no grid access.
		if(CommandLineUtils.helpRequested(args)){
			printHelp(options); 
	//here we are terminating with a zero exit code a little funny but the user ASKED for help
			// and this is not an "error"
			System.exit(0);
		}
	//get sun grid session
		final SessionFactory factory = SessionFactory.getFactory();
		final Session session = factory.getSession();
		// Called outside the try, so the finally block's session.exit runs only after init has
		// succeeded.
		session.init("");
		
		GridJobExecutorService executor =null;
		try {
			
			CommandLine commandLine= CommandLineUtils.parseCommandLine(options, args);
			
			String projectCode = commandLine.getOptionValue("project_code");
			boolean useConic = commandLine.hasOption("use_conic");
			File tupleFile = new File(commandLine.getOptionValue("in"));
			
			// A non-numeric -max_jobs throws NumberFormatException, which is not caught here.
			int numberOfConcurrentJobs = commandLine.hasOption("max_jobs") ? 
										Integer.parseInt(commandLine.getOptionValue("max_jobs")) : 
										DEFAULT_NUMBER_OF_CONCURRENT_JOBS;
			// The cap only limits how many of the collected jobs run at once; the tuple file may
			// list more samples than that.
			executor = new GridJobExecutorService(session, "gridcas2consed", numberOfConcurrentJobs);
			
			List<SimpleGridJob> jobs = new ArrayList<SimpleGridJob>();
			
			for(ElviraTuple tuple: NextGenUtil.parseElviraTupleFile(tupleFile)){
				
				Command cas2consedPipeline = new Command(viralCas2ConsedPipelineExe);
				// The tuple is sent as one comma-joined value, e.g. project p, collection c and
				// sample s give -tuple p,c,s.
				cas2consedPipeline.setOption("-tuple", tuple.getProject()+"," + tuple.getCollectionCode() +","+ tuple.getSampleId());
				
				
				if(commandLine.hasOption("no_phdball")){
					cas2consedPipeline.addFlag("-no_phdball");
				}
				if(commandLine.hasOption("preserve_edits")){
					cas2consedPipeline.addFlag("-preserve_edits");
				}
				// Stays null unless -root_dir is given; the same value goes both to the child
				// command and to the edit-directory lookup below.
				File rootDir = null;
				if(commandLine.hasOption("root_dir")){
					rootDir = new File(commandLine.getOptionValue("root_dir"));
					cas2consedPipeline.setOption("-root_dir", rootDir.getAbsolutePath());
				}
				if(commandLine.hasOption("no_untrim")){
					cas2consedPipeline.addFlag("-no_untrim");
				}
				if(useConic){
					cas2consedPipeline.addFlag("-use_conic");
				}
				GridJobBuilder<SimpleGridJob> job = GridJobBuilders.createSimpleGridJobBuilder(session, cas2consedPipeline, projectCode);

				// The working directory is two levels above the sample's edit directory, e.g.
				// a/b/edit_dir gives a.
				File consedDir = NextGenUtil.getConsedEditDirFor(tuple,rootDir).getParentFile().getParentFile();
				// The queue name is mapped through JcviQueue and is not forwarded to the child
				// command.
				if(commandLine.hasOption("q")){
					job.setQueue(JcviQueue.getQueueFor(commandLine.getOptionValue("q")).getQueueName());
				}
				// Every job asks for 16 GB; unlike the indel-detector jobs, no minimum CPU count
				// is set.
				job.setMemory(16, GridJob.MemoryUnit.GB);
				job.setWorkingDirectory(consedDir);
				jobs.add(job.build());
			}
			// A failed job's ExecutionException is printed and the loop goes on to the next
			// future.
			for(Future<?> future : executor.invokeAll(jobs)){
				try {
					future.get();
				} catch (ExecutionException e) {
					e.printStackTrace();

				}
			}
			executor.shutdown();

		} catch (ParseException e) {
			// A parse failure prints the trace and the usage, then exits with status 1.
			e.printStackTrace();
			
			printHelp(options);
			System.exit(1);
		}finally{
			
			session.exit();
		}


	}
	
	private static File getPathToCas2ConsedPipeline()
					throws IOException{
			InputStream in = GridMultiRunViralCas2ConsedPipeline.class.getResourceAsStream("/glkLib.config");
			Properties props = new Properties();
			try{
				props.load(in);
			}finally{
				IOUtil.closeAndIgnoreErrors(in);
			}
			if(!props.containsKey("viralCas2ConsedPipelineExe")){
				throw new IllegalStateException("could not read property 'viralCas2ConsedPipelineExe'");
			}
			// The configured value becomes the executable path as written.
			return new File(props.get("viralCas2ConsedPipelineExe").toString());
		}

	private static void printHelp(Options options) {
		HelpFormatter formatter = new HelpFormatter();
		formatter.printHelp("gridMultiViralCas2ConsedPipeline -in <tuple file> -project_code <code> [OPTIONS]", 
				"run many viralCas2consedPipeline jobs on the grid", options,
				 "Created by Sam Porter");
	}
}
