/*
 * Command-line tool that connects to one project database and takes every reference whose status
 * is Published. It prints a tab-separated line of NCBI accession and species code for the
 * reference's extent and for each descendant extent that has an accession. The species code is
 * read once from the top extent and reused for its whole subtree.
 */
package org.veltelix.glk.ctm;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.hibernate.Session;
import org.veltelix.common.command.CommandLineOptionBuilder;
import org.veltelix.common.command.CommandLineUtils;
import org.veltelix.commonx.auth.tigr.ProjectDbAuthorizerUtils;
import org.veltelix.glk.Extent;
import org.veltelix.glk.ExtentAttributeType;
import org.veltelix.glk.helpers.GLKHelper;
import org.veltelix.glk.helpers.HibernateGLKHelper;
import org.veltelix.jillion.core.io.IOUtil;

/**
 * Prints the ncbi accessions and species codes of all published samples.
 */
public class GetNCBIAccessionsForAllPublishedData {

	public static void main(String[] args) throws FileNotFoundException {
		Options options = new Options();
		options.addOption(new CommandLineOptionBuilder("o", "path to output file outputFile (default STDOUT)")
						.build());
		ProjectDbAuthorizerUtils.addProjectDbLoginOptionsTo(options,true);
		options.addOption(CommandLineUtils.createHelpOption());
		
		PrintWriter out = null;
		try {
			CommandLine commandLine = CommandLineUtils.parseCommandLine(options, args);
			// The writer has no autoflush, so lines reach the file or stdout only when it is
			// flushed, which closing it in the finally block does.
			out =commandLine.hasOption("o")? new PrintWriter(new FileOutputStream(commandLine.getOptionValue("o")))
				: new PrintWriter(System.out);

			Session session = new CTMElviraGLKSessionBuilder(ProjectDbAuthorizerUtils.getProjectDbAuthorizerFrom(commandLine, System.console()))
                 .build();
			
			CTMHelper ctmHelper = new HibernateCTMHelper(session);
			GLKHelper glkHelper = new HibernateGLKHelper(session);
			// Both attribute types are looked up once by name and reused for every extent.
			ExtentAttributeType ncbiAccessionType = glkHelper.getExtentAttributeType("ncbi_accession");
			ExtentAttributeType speciesCodeType = glkHelper.getExtentAttributeType("species_code");
					
			//fetch all references with status = "Published"
			ReferenceStatus publishedStatus = ctmHelper.getReferenceStatus(CTMHelper.PUBLISHED_STATUS);
			//for each reference
			for(Reference reference : ctmHelper.getReferencesBy(publishedStatus)){
				Extent sampleExtent= glkHelper.getExtent(reference.getExtentId());
				
				//get species_code 
				String speciesCode=sampleExtent.getAttribute(speciesCodeType).getValue();
				
				//print the ncbi accessions of the sample and all its descendants
				printAccessionRecursively(ncbiAccessionType,sampleExtent,speciesCode,out);
			}
		} catch (ParseException e) {
			printHelp(options);
			// System.exit does not return, so the finally block does not run on this path.
			System.exit(1);
		}
		finally{
			IOUtil.closeAndIgnoreErrors(out);
		}
	}
	
	/**
	 * Depth-first and pre-order: a parent's line comes before its children's lines. An extent
	 * without an accession prints nothing, but its children are still visited.
	 */
	private static void printAccessionRecursively(
			ExtentAttributeType ncbiAccessionType, Extent sampleExtent,
			String speciesCode, PrintWriter out) {
		if(sampleExtent.hasAttribute(ncbiAccessionType)){
			out.printf("%s\t%s%n",sampleExtent.getAttribute(ncbiAccessionType).getValue(),speciesCode);
		}
		
		for(Extent child : sampleExtent.getChildren()){
			printAccessionRecursively(ncbiAccessionType, child, speciesCode, out);
		}
		
		
	}

	private static void printHelp(Options options) {
		HelpFormatter formatter = new HelpFormatter();
		formatter.printHelp("getNCVIAccessionsForAllPublishedData -D <project> [OPTIONS]",
				"get the ncbi accessions that are stored in the GLK for all published samples",
		        options,
		        "Created by Jane Doe");
	}
}
