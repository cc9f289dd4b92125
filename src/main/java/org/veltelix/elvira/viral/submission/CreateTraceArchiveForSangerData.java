/*
 * Command-line tool that writes a trace archive submission for one sample. It parses the options,
 * including the project database login, and opens a Hibernate session through the resulting
 * authorizer. It looks up the sample extent and configures an ElviraTraceArchiveFactory builder
 * with the output folder, the update flag and, optionally, ace-file mode. It then builds the
 * factory and calls createInfoFor on the sample. The session is closed in the finally block once
 * it has been opened.
 */
package org.veltelix.elvira.viral.submission;

import java.io.File;
import java.io.IOException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.hibernate.Session;
import org.veltelix.common.command.CommandLineOptionBuilder;
import org.veltelix.common.command.CommandLineUtils;
import org.veltelix.commonx.auth.tigr.ProjectDbAuthorizer;
import org.veltelix.commonx.auth.tigr.ProjectDbAuthorizerUtils;
import org.veltelix.glk.Extent;
import org.veltelix.glk.elvira.ElviraGLKSessionBuilder;
import org.veltelix.glk.elvira.ExtentTypeName;
import org.veltelix.glk.elvira.nextgen.NextGenUtil;
import org.veltelix.glk.helpers.GLKHelper;
import org.veltelix.glk.helpers.HibernateGLKHelper;
import org.veltelix.jillion.trace.archive2.TraceArchiveWriter;

public class CreateTraceArchiveForSangerData {

	public static void main(String[] args) throws IOException, TraceArchiveWriter.TraceArchiveRecordDataException{
		
		
		
		Options options = new Options();
		ProjectDbAuthorizerUtils.addProjectDbLoginOptionsTo(options, true);
		options.addOption(new CommandLineOptionBuilder("sample", "sample id (required)")
			.isRequired(true)
			.build()
		);
		
		options.addOption(new CommandLineOptionBuilder("o", "path to output folder (required)")
			.isRequired(true)
			.build()
		);
		options.addOption(new CommandLineOptionBuilder("next_gen",
				"is next_gen assembly (data will be driven from latest ace file)")
			.isFlag(true)
			.build()
		);
		options.addOption(new CommandLineOptionBuilder("root_dir",
				"root directory of ace file of sample data (only used if -next_gen flag is set). Default is " + NextGenUtil.DEFAULT_FILE_ROOT.getAbsolutePath())
			
			.build()
		);
		
		options.addOption(new CommandLineOptionBuilder("update",
				"flag to mark this is submission is an update")
			.isFlag(true)
			.build()
		);
		
		options.addOption(CommandLineUtils.createHelpOption());
		
		// Help is checked on the raw arguments before parsing, because parsing enforces the
		// required options and would fail with a ParseException if only -help were given.
		if(CommandLineUtils.helpRequested(args)){
			printHelp(options);
			System.exit(0);
		}
		
		// Declared outside the try so the finally block can reach it; it stays null if parsing or
		// authorization fails before the session is built, which is why the close is null-checked.
		Session session =null;
		try{
			CommandLine commandLine = CommandLineUtils.parseCommandLine(options, args);
			
			ProjectDbAuthorizer auth = ProjectDbAuthorizerUtils.getProjectDbAuthorizerFrom(commandLine);
			
			boolean isUpdate = commandLine.hasOption("update");
			session = new ElviraGLKSessionBuilder(auth)
 									.build();
			GLKHelper helper = new HibernateGLKHelper(session);
			
			Extent sample = helper.getExtent(ExtentTypeName.SAMPLE, commandLine.getOptionValue("sample"));
			ElviraTraceArchiveFactory.Builder archiveFactoryBuilder = new ElviraTraceArchiveFactory.Builder(helper, new File(commandLine.getOptionValue("o")))
																			.isUpdate(isUpdate);
			
			boolean isNextGen = commandLine.hasOption("next_gen");
			// root_dir is read only inside this branch, so it has no effect unless next_gen is
			// also given; without root_dir, the single-argument isAceFile overload is used
			// instead.
			if(isNextGen){
				if(commandLine.hasOption("root_dir")){
					File rootDir = new File(commandLine.getOptionValue("root_dir"));
					
					archiveFactoryBuilder.isAceFile(auth.getProject(),rootDir);
					
				}else{
		
					archiveFactoryBuilder.isAceFile(auth.getProject());
				}
				
				
			}
			// The builder must be fully configured before build, since the factory is only created
			// here.
			ElviraTraceArchiveFactory traceArchiveFactory = archiveFactoryBuilder.build();
			
			
			traceArchiveFactory.createInfoFor(sample);
			
		}catch(ParseException e){
			System.err.println(e.getMessage());
			printHelp(options);
			// Exits with status 1 after printing the parser's message and the usage text.
			System.exit(1);
		}finally{
			if(session !=null){
				session.close();
			}
		}
		
	}
	
	
	/**
	 * Prints the usage line and description above the option list, with an empty footer.
	 */
	private static void printHelp(Options options){
		HelpFormatter formatter = new HelpFormatter();
		formatter.printHelp("createTraceArchiveForSangerData -D <db> -sample <sample id> -o <output dir> [OPTIONS]",
				"write an NCBI Trace Archive submission (TRACEINFO.xml and traces) for the sanger reads of the given sample",
				options, "");
	}
}
