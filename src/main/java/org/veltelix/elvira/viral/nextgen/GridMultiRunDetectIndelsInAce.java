/*
 * Runs an external indel-detector executable on the grid once for each sample listed in a tuple
 * file, using the newest ace file in that sample's consed edit directory. The executable path is
 * read from a classpath config file when the class loads. main parses the options, opens a DRMAA
 * session, builds one grid job per sample that has an edit directory and an ace file, and hands
 * all jobs to an executor that caps how many run at once. It then waits on every job before
 * shutting the executor down and leaving the session.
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
import org.ggf.drmaa.NoActiveSessionException;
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
import org.veltelix.jillion.assembly.ace.consed.ConsedUtil;
import org.veltelix.jillion.core.io.IOUtil;

public class GridMultiRunDetectIndelsInAce {
	/**
	 * Set once by the static initializer; every job command launches this executable.
	 */
	private static final File multiThreadedDetectIndelsInAceExe;
	/**
	 * Used when -max_jobs is absent, and shown in the help text.
	 */
	private static final int DEFAULT_NUMBER_OF_CONCURRENT_JOBS=30;
	static{
		try {
			// An IOException here is rethrown unchecked, so the class fails to initialize and main
			// never runs.
			multiThreadedDetectIndelsInAceExe = getPathToIndelDetectorExe();
		} catch (IOException e) {
			throw new RuntimeException("error reading property file",e);
		}
	}
	
	private static File getPathToIndelDetectorExe()
			throws IOException{
		// Loaded from the classpath root; the stream is closed in the finally block even if load
		// fails, and close errors are ignored.
		InputStream in = GridMultiRunDetectIndelsInAce.class.getResourceAsStream("/glkLib.config");
		Properties props = new Properties();
		try{
			props.load(in);
		}finally{
			IOUtil.closeAndIgnoreErrors(in);
		}
		// A missing key is an error rather than a default, so a bad config stops the program at
		// class load.
		if(!props.containsKey("multiThreadedAceIndelDetector")){
			throw new IllegalStateException("could not read property 'multiThreadedAceIndelDetector'");
		}
		// Trimmed so that whitespace around the config value does not become part of the path.
		return new File(props.get("multiThreadedAceIndelDetector").toString().trim());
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
		options.addOption(new CommandLineOptionBuilder("q","name of the grid queue to use, ie 'himem' 'fast' etc; if not specified, then 'default' queue is used.")
				.build());
		options.addOption(new CommandLineOptionBuilder("min_var_length","length of the minimum variant GAPPED read length to consider.  This has no bearing on the final consensus length since an assembly could have gaps at those consensus positions.  (default = 4)")
						.build());
		
		options.addOption(new CommandLineOptionBuilder("min_var_percent",String.format("minimum percent coverage of variants vs consensus called in the slice to be considered. (default = %.2f)", 0.05F))
		.build());
		options.addOption(new CommandLineOptionBuilder("root_dir","root output directory default = "+NextGenUtil.DEFAULT_FILE_ROOT.getAbsolutePath())
				.build());
		
		options.addOption(CommandLineUtils.createHelpOption());
		
		// Help is checked before parsing, so -h works without the required options and without
		// opening a grid session.
		if(CommandLineUtils.helpRequested(args)){
			printHelp(options); 
	//here we are terminating with a zero exit code a little funny but the user ASKED for help
			// and this is not an "error"
			System.exit(0);
		}
	//get sun grid session
		final SessionFactory factory = SessionFactory.getFactory();
		final Session session = factory.getSession();
		try {
			// The session must be initialized before the executor and the job builders use it.
			session.init("");
			
			GridJobExecutorService executor =null;
			CommandLine commandLine= CommandLineUtils.parseCommandLine(options, args);
			
			String projectCode = commandLine.getOptionValue("project_code");
			File tupleFile = new File(commandLine.getOptionValue("in"));
			
			// A non-numeric value throws NumberFormatException, which the ParseException handler
			// below does not catch.
			int numberOfConcurrentJobs = commandLine.hasOption("max_jobs") ? 
										Integer.parseInt(commandLine.getOptionValue("max_jobs")) : 
										DEFAULT_NUMBER_OF_CONCURRENT_JOBS;
			// The concurrency cap is given to the executor; jobs are only collected here and run
			// later through invokeAll.
			executor = new GridJobExecutorService(session, "aceIndelDetector", numberOfConcurrentJobs);
			
			List<SimpleGridJob> jobs = new ArrayList<SimpleGridJob>();
			// Null means the option is left off each job's command line.
			Integer minVarLength = commandLine.hasOption("min_var_length") ? Integer.parseInt(commandLine.getOptionValue("min_var_length")):null;
			Double minVarPercent = commandLine.hasOption("min_var_percent") ? Double.parseDouble(commandLine.getOptionValue("min_var_percent")):null;
			File rootDir;
			if(commandLine.hasOption("root_dir")){
				rootDir= new File(commandLine.getOptionValue("root_dir"));
			} else{
				rootDir=NextGenUtil.DEFAULT_FILE_ROOT;
			}
			// One job per tuple; a tuple with no edit directory or no ace file is reported on
			// stderr and skipped without stopping the rest.
			for(ElviraTuple tuple: NextGenUtil.parseElviraTupleFile(tupleFile)){
				
				File editDir = NextGenUtil.getConsedEditDirFor(tuple, rootDir);
				
				if(editDir !=null && editDir.exists()){
					
					String prefix = NextGenUtil.generatePrefixFor(tuple);
					// Looks first for an ace file with the sample's own prefix, then for one with
					// the cas2consed prefix.
					File latestAce = ConsedUtil.getLatestAceFile(editDir, prefix);
					if(latestAce==null){
						//fall back to an ace file with the cas2consed prefix
						latestAce = ConsedUtil.getLatestAceFile(editDir, "cas2consed");
						if(latestAce==null){
							System.err.printf("could not find ace file for %s ...skipping%n",tuple);
							continue;
						}
					}
					// Output names extend the ace file name, e.g. sample.ace.2 gives
					// sample.ace.2.indelDetector.out and sample.ace.2.indelDetector.nav beside it
					// in the edit directory.
					String indelDetectorPrefix = String.format("%s.indelDetector", latestAce.getName());
					
					File outputFile = new File(editDir, indelDetectorPrefix+".out");
					File navFile = new File(editDir, indelDetectorPrefix+".nav");
					Command indelDetectorCommand = new Command(multiThreadedDetectIndelsInAceExe);
					indelDetectorCommand.setOption("-a", latestAce.getAbsolutePath());
					indelDetectorCommand.setOption("-o", outputFile.getAbsolutePath());
					indelDetectorCommand.setOption("-nav", navFile.getAbsolutePath());
					// Two threads are requested, matching the two CPUs reserved with setMinCPUs
					// below.
					indelDetectorCommand.setOption("-num_threads", "2");
					if(minVarLength !=null){
						indelDetectorCommand.setOption("-min_var_length",minVarLength.toString());
					}
					if(minVarPercent !=null){
						indelDetectorCommand.setOption("-min_var_percent", minVarPercent.toString());
					}
					GridJobBuilder<SimpleGridJob> job = GridJobBuilders.createSimpleGridJobBuilder(session, indelDetectorCommand, projectCode);
					if(commandLine.hasOption("q")){
						job.setQueue(JcviQueue.getQueueFor(commandLine.getOptionValue("q")).getQueueName());
					}
					// Every job asks the grid for 16 GB, whatever the ace size.
					job.setMemory(16, GridJob.MemoryUnit.GB);
					job.setMinCPUs(2);
					// Jobs run from the directory that contains the edit directory.
					job.setWorkingDirectory(editDir.getParentFile());
					jobs.add(job.build());
				}else{
					System.err.printf("could not find edit_dir for %s ...skipping%n",tuple);
				}
			}
			// Each future is awaited in turn; an ExecutionException is only printed, so one failed
			// job does not stop waiting for the others. An InterruptedException leaves main.
			for(Future<?> future : executor.invokeAll(jobs)){
				try {
					future.get();
				} catch (ExecutionException e) {
					e.printStackTrace();

				}
			}
			// Reached only after every future has been awaited.
			executor.shutdown();

		} catch (ParseException e) {
			// A bad command line prints the stack trace and the usage, then exits with status 1.
			e.printStackTrace();
			
			printHelp(options);
			System.exit(1);
		}finally{
			
			try {
				// A NoActiveSessionException is swallowed, e.g. when init failed inside the try
				// and no session is open.
				session.exit();
			} catch (NoActiveSessionException e) {

			}
		}

	}

	private static void printHelp(Options options) {
		HelpFormatter formatter = new HelpFormatter();
		// The usage line names only the two required options; the rest are listed from the Options
		// object.
		formatter.printHelp("gridMultiRunDetectIndelsInAce -in <tuple file> -project_code <code> [OPTIONS]", 
				"run many multiThreadedDetectIndelsInAce jobs on the grid", options,
				 "Created by Sam Porter");
	}
}
