/*
 * Prints the CTM status history of one sample to standard output. main parses the project database
 * login and a sample id, opens one Hibernate session, uses the GLK helper to find the sample
 * extent and its attribute types, then uses the CTM helper to find the sample's reference, whose
 * history entries are printed in turn. The help option, or a command line that fails to parse,
 * prints usage instead.
 */
package org.veltelix.glk.ctm.status;

import java.io.FileNotFoundException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.hibernate.Session;
import org.veltelix.common.command.CommandLineOptionBuilder;
import org.veltelix.common.command.CommandLineUtils;
import org.veltelix.commonx.auth.tigr.ProjectDbAuthorizer;
import org.veltelix.commonx.auth.tigr.ProjectDbAuthorizerUtils;
import org.veltelix.glk.Extent;
import org.veltelix.glk.ExtentAttributeType;
import org.veltelix.glk.ctm.CTMElviraGLKSessionBuilder;
import org.veltelix.glk.ctm.CTMHelper;
import org.veltelix.glk.ctm.HibernateCTMHelper;
import org.veltelix.glk.ctm.Reference;
import org.veltelix.glk.ctm.ReferenceHistory;
import org.veltelix.glk.elvira.ExtentTypeName;
import org.veltelix.glk.helpers.GLKHelper;
import org.veltelix.glk.helpers.HibernateGLKHelper;

public class CtmSampleHistory {
	
	/**
	 * Printed after every history entry, so the last entry is also followed by it.
	 */
	private static String HISTORY_SEP=
		"=============================================================================";

	public static void main(String[] args) throws FileNotFoundException {
		Options options = new Options();
		ProjectDbAuthorizerUtils.addProjectDbLoginOptionsTo(options, true);

		// Exactly one of -s or -b must be given; the group is required, so parsing fails without
		// either.
		OptionGroup sampleGroup = new OptionGroup();
		sampleGroup.setRequired(true);
		sampleGroup.addOption(new CommandLineOptionBuilder("s", "sample id to query").longName("sample").build());
		sampleGroup.addOption(new CommandLineOptionBuilder("b", "same as -s (kept for legacy purposes)").longName("bac").build());

		options.addOptionGroup(sampleGroup);
		options.addOption(CommandLineUtils.createHelpOption());

		try {
			CommandLine commandLine = CommandLineUtils.parseCommandLine(options,
					args);
			if (commandLine.hasOption("h")) {
				printHelp(options);
				System.exit(0);
			}
			//parse options
			ProjectDbAuthorizer auth = ProjectDbAuthorizerUtils.getProjectDbAuthorizerFrom(commandLine, System.console());
			
			int sampleId;
			// -b is checked first. Either value goes through Integer.parseInt, so a non-numeric id
			// throws NumberFormatException, which the ParseException handler does not catch.
			if(commandLine.hasOption("b")){
				sampleId=Integer.parseInt(commandLine.getOptionValue("b"));
			}else{
				sampleId= Integer.parseInt(commandLine.getOptionValue("s"));
			}
			Session session = new CTMElviraGLKSessionBuilder(auth).build();
			CTMHelper ctmHelper =new HibernateCTMHelper(session);
			GLKHelper glkHelper = new HibernateGLKHelper(session);
			// Samples are looked up by the id as a string, so 1234 becomes "1234".
			Extent sample = glkHelper.getExtent(ExtentTypeName.SAMPLE, sampleId+"");
			
			ExtentAttributeType speciesCode = glkHelper.getExtentAttributeType("species_code");
			ExtentAttributeType blindedNumber = glkHelper.getExtentAttributeType("blinded_number");
			Reference reference = ctmHelper.getReferenceFrom(sample);
			
			// Header line: blinded number, sample id and species code, followed by a blank line.
			System.out.printf("%s %d %s%n%n", sample.getAttribute(blindedNumber).getValue(),sampleId,sample.getAttribute(speciesCode).getValue());
			for(ReferenceHistory history : reference.getAllHistory()){
				// Each entry prints as "date : status", then a tab-indented "(editor) comment"
				// line, then the separator.
				System.out.printf("%s : %s%n\t(%s) %s%n%s%n", 
						history.getDate(),
						history.getStatus(),
						history.getEditedBy(),
						history.getComment(),
						HISTORY_SEP);
			}
			
			session.close();
		} catch (ParseException e1) {
			// A parse failure prints usage, and main returns without opening a session.
			printHelp(options);
		}
		
	}
	private static void printHelp(Options options) {
		HelpFormatter helpFormatter = new HelpFormatter();
		helpFormatter.printHelp(
				"ctmSampleHistory -D <database> -s <sample id> [OPTIONS]", 
				"Display the CTM status history of the given sample id ", 
				options, 
				"Created by Alex Morgan");

	}

}
