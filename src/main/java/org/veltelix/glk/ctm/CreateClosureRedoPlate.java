/*
 * Command-line tool that opens a CTM-enabled session for each project database given. It takes the
 * assigned closure tasks from CTMUtil.getCurrentClosureTasks and writes one CSV line per task to
 * the output file. Each line gets a redo plate number and a well position. The well counter and
 * the plate number carry over from one project to the next, so several databases fill one run of
 * plates.
 */
package org.veltelix.glk.ctm;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.List;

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
import org.veltelix.glk.ExtentAttribute;
import org.veltelix.glk.ExtentAttributeType;
import org.veltelix.glk.Well;
import org.veltelix.glk.elvira.ElviraUtil;
import org.veltelix.glk.helpers.GLKHelper;
import org.veltelix.glk.helpers.HibernateGLKHelper;

/**
 * generate a csv file of closure redo tasks that are set as "Assigned".
 */
@SuppressWarnings("rawtypes")
public class CreateClosureRedoPlate {


    public static void main(String[] args) throws FileNotFoundException {
        Options options = new Options();
        options.addOption(CommandLineUtils.createHelpOption());
        ProjectDbAuthorizerUtils.addMultipleProjectDbLoginOptionsTo(options, true);
        // The -r value is only the first plate number; main increments it each time 96 lines have
        // been written.
        options.addOption(new CommandLineOptionBuilder("r", "starting redo plate Id (if more than 96 primers, plate number gets incremented accordingly")
		.longName("redo_plate")
		.isRequired(true)
		.build());
        options.addOption(new CommandLineOptionBuilder("o", "path to output csv file")
		.longName("output")
		.isRequired(true)
		.build());

        // Help is checked on the raw arguments, before parsing enforces the required options; -h
        // exits with status 0.
        if(CommandLineUtils.helpRequested(args)){
        	printHelp(options);
        	System.exit(0);
        }
        
        try {
		    CommandLine commandLine = CommandLineUtils.parseCommandLine(options, args);
		    // A non-numeric -r throws NumberFormatException, which the catch below does not
		    // handle.
		    int redoPlateId = Integer.parseInt(commandLine.getOptionValue("r"));
		    PrintStream out = new PrintStream(commandLine.getOptionValue("o"));
		    List<ProjectDbAuthorizer> authorizers = ProjectDbAuthorizerUtils.getMultipleProjectDbAuthorizersFrom(commandLine, System.console());
		    
		    // Index of the next well on the current redo plate, from 0 to 95; it is not reset
		    // between projects.
		    int count=0;
		    for(ProjectDbAuthorizer auth : authorizers){
		    	System.out.println("project : "+auth.getProject());
		    	Session session = new CTMElviraGLKSessionBuilder(auth)
	                    .build();

	            
	            HibernateCTMHelper ctmHelper = new HibernateCTMHelper(session);
	            
	            GLKHelper glkHelper = new HibernateGLKHelper(session);
	            
	            ExtentAttributeType sampleName = glkHelper.getExtentAttributeType("sample_name");
	            ExtentAttributeType subType = glkHelper.getExtentAttributeType("subtype");
	            for(Task task :CTMUtil.getCurrentClosureTasks(ctmHelper)){
		    		Extent extent =glkHelper.getExtent(task.getReference().getExtentId());
		    		String description = task.getDescription();
					ExtentAttribute actualSubType = extent.getAttribute(subType);
					ExtentAttribute actualSampleName=extent.getAttribute(sampleName);
					// Extents without a sample_name are reported on stderr and skipped before
					// count advances, so they use no well.
					if(actualSampleName ==null){
						System.err.println(extent+" does not have a sample_name");
						continue;
					}
					// Columns are redo plate, task id, extent reference, description, sample name,
					// subtype (? when absent), the plate id and well that ElviraUtil parses from
					// the description, and the redo well named from count.
					out.println(
							String.format("redo plate %d,%d,%s,%s,%s,%s,%s,%s,%s"
							,redoPlateId
							,task.getId()
							,extent.getReference()
							,description
							,actualSampleName.getValue()
							,actualSubType !=null? actualSubType.getValue() : "?"
							,ElviraUtil.getPlateIdFor(description)
							,ElviraUtil.getWellFor(description)
							,Well.getNameForIndex(count))
						);
					
					//a plate holds 96 wells, continue on the next redo plate
					if(++count%96==0){
						// Example: writing the 96th line raises count to 96, and 96 % 96 is 0, so
						// the next task goes to well index 0 of plate redoPlateId + 1.
						redoPlateId++;
						count=0;
					}
	    		}
	            // Each project's session is closed before the next project's session is built.
	            session.close();

		    }
		    
		   
		} catch (ParseException e) {
			// Parse errors print usage and exit with status 1.
			printHelp(options);
			System.exit(1);
		}

    }

	private static void printHelp(Options options) {
		HelpFormatter formatter = new HelpFormatter();
		formatter.printHelp("createClosureRedoPlate -r <redo plate id> -o <output file> -D <project db(s)> [OPTIONS]",
				"output a list of closure redo tasks to the given output file for the given project dbs",
		        options,
		        "Created by Jane Doe");
	}

	
}
