/*
 * Exports primer data for one plate as a comma-separated file. main parses the options, logs in to
 * the project database and looks up the plate and the "coordinate" and "region" attribute types,
 * then hands them to a writer. The writer writes one header line when it is built, then one row
 * for each well whose cloning system has both a forward and a reverse representative trim
 * sequence. Amplicon bounds come from the coordinate attributes of those two sequences, and the
 * inner primer bounds are found by stepping in from each end by that primer's length. Subclasses
 * can change the header and row layout by overriding the two generate methods.
 */
package org.veltelix.glk.adapter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Set;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.hibernate.Session;
import org.veltelix.common.command.CommandLineOptionBuilder;
import org.veltelix.common.command.CommandLineUtils;
import org.veltelix.commonx.auth.tigr.ProjectDbAuthorizer;
import org.veltelix.commonx.auth.tigr.ProjectDbAuthorizerUtils;
import org.veltelix.glk.CloningSystem;
import org.veltelix.glk.Plate;
import org.veltelix.glk.SequenceDirection;
import org.veltelix.glk.TrimSequence;
import org.veltelix.glk.TrimSequenceAttributeType;
import org.veltelix.glk.Well;
import org.veltelix.glk.ctm.CTMElviraGLKSessionBuilder;
import org.veltelix.glk.helpers.GLKHelper;
import org.veltelix.glk.helpers.HibernateGLKHelper;
import org.veltelix.jillion.core.Range;

public class GLKPrimerPlateCritiquorFileWriter {

	private final OutputStream out;
	
	
	  /**
	   * Every column name ends with a comma, so the header line has a trailing comma. Rows from
	   * generateRecordRowToWrite must keep this column count and order.
	   */
	  public static final String BASE_HEADER=
	    "Amplicon ID," +
	    "Sttr Evnts," +
	    "Sttr Mtfs," +
	    "Sttr Len," +
	    "Sttr Pat," +
	    "Chrom ID," +
	    "Amp Begin," +
	    "Amp End," +
	    "Amp Len," +
	    "For Pr Begin," +
	    "For Pr End," +
	    "For Pr Len," +
	    "Rev Pr Begin," +
	    "Rev Pr End," +
	    "Rev Pr Len," +
	    "For Pr Hits," +
	    "Rev Pr Hits," +
	    "Amp Tm," +
	    "For Pr Tm," +
	    "Rev Pr Tm," +
	    "Pair Int Dimer," +
	    "For Int Dimer," +
	    "Rev Int Dimer," +
	    "Pair End Dimer," +
	    "For End Dimer," +
	    "Rev End Dimer," +
	    "For Pr Sequence," +
	    "Rev Pr Sequence," +
	    "%Amp in Target,";
	
	  /**
	   * The header is written at once, so building a second writer on the same stream writes the
	   * header again. The caller owns the stream, and this class never closes it.
	   */
	  public GLKPrimerPlateCritiquorFileWriter(OutputStream out) throws IOException{
		  this.out = out;
		  final String header = generateHeader();
		  // "%n" is the platform line separator, and getBytes uses the platform default charset;
		  // the rows are encoded the same way.
		  out.write(String.format("%s%n", header).getBytes());
	  }
	  
	  /**
	   * Hook for subclasses that need extra or different columns; it must stay consistent with
	   * generateRecordRowToWrite.
	   */
	  protected String generateHeader(){
		return BASE_HEADER ;
	  }
	
	 public void write(Plate plate , TrimSequenceAttributeType coordinate, TrimSequenceAttributeType region) throws IOException{
		 write(plate.getWells(), coordinate, region);
	 }
	  
	 /**
	  * Wells with no cloning system, or with one that lacks a forward or reverse primer, are
	  * skipped. Each row is flushed as it is written, so the output is complete up to the last
	  * finished well.
	  */
	 public void write(Set<Well> wells, TrimSequenceAttributeType coordinate, TrimSequenceAttributeType region) throws IOException{
		 for(final Well well : wells){
			 final CloningSystem cloningSystem= well.getCloningSystem();
			 if(cloningSystem ==null){
				 continue;
			 }
			 final TrimSequence forwardSequence = cloningSystem.getRepresentativeTrimSequence(SequenceDirection.FORWARD);
			 final TrimSequence reverseSequence = cloningSystem.getRepresentativeTrimSequence(SequenceDirection.REVERSE);
			 if(forwardSequence ==null || reverseSequence ==null){
				 continue;
			 }
			 // The region value, which fills the chromosome column, is read from the forward
			 // sequence only.
			 final String segment = forwardSequence.getAttribute(region).getValue();
			 final String forwardPrimerSequence = forwardSequence.getSequence();
			 final String reversePrimerSequence = reverseSequence.getSequence();
			 // The two coordinate attributes are parsed as longs, so a non-numeric value throws
			 // NumberFormatException and stops the loop part way. The forward value is the
			 // amplicon start and the reverse value is its end, read in space-based coordinates.
			 final Range ampliconRange = Range.of(Range.CoordinateSystem.SPACE_BASED, 
					 Long.parseLong(forwardSequence.getAttribute(coordinate).getValue()),
					 Long.parseLong(reverseSequence.getAttribute(coordinate).getValue()));
			 
			 // This is the span between the primers. For example, an amplicon from 100 to 399 with
			 // a 20-base forward primer and a 22-base reverse primer gives 120 to 377.
			 final Range primerRange = Range.of(ampliconRange.getBegin() + forwardPrimerSequence.length(), 
					 ampliconRange.getEnd() -  reversePrimerSequence.length());
			 

			 final String recordToWrite = generateRecordRowToWrite(
					cloningSystem,
					segment, 
					forwardPrimerSequence, 
					reversePrimerSequence, 
					ampliconRange, primerRange);
			 out.write(String.format("%s%n", recordToWrite)
					 .getBytes());
			 out.flush();
		 }
		 out.flush();
	 }
	 
	 /**
	  * Matches BASE_HEADER column for column: ID, four empty repeat columns, the region segment,
	  * then amplicon begin/end/length, then forward primer begin (amplicon begin), end (primer
	  * range begin) and length, then reverse primer begin (primer range end), end (amplicon end)
	  * and length. After that come eleven empty hit, Tm and dimer columns, the two primer
	  * sequences, an empty percent column and the trailing comma.
	  */
	 protected String generateRecordRowToWrite(
			 CloningSystem cloningSystem,
			 String segment, 
			String forwardPrimerSequence,
			String reversePrimerSequence,
			Range ampliconRange,
			Range primerRange) {
		return String.format("%s,,,,,%s,"
				 + "%d,%d,%d,"
				 + "%d,%d,%d,"
				 + "%d,%d,%d,"
				 + ",,,,,,,,,,,"
				 + "%s,%s,,",
				 cloningSystem.getName(), segment, 
				 ampliconRange.getBegin(),ampliconRange.getEnd(), ampliconRange.getLength(),
				 ampliconRange.getBegin(),primerRange.getBegin(), forwardPrimerSequence.length(),
				 primerRange.getEnd(),ampliconRange.getEnd(), reversePrimerSequence.length(),
				 forwardPrimerSequence, reversePrimerSequence);
	}

	 
	public static void main(String[] args) throws IOException {

		
		
		Options options = new Options();
		ProjectDbAuthorizerUtils.addProjectDbLoginOptionsTo(options,true);
		options.addOption(new CommandLineOptionBuilder("plate", "name of plate to query (should include the 'T')")
		.isRequired(true)
		.build());
		options.addOption(new CommandLineOptionBuilder("o", "name of output file (DEFAULT:<db>.<plate>.critiquor.csv )")
		.longName("output")
		.build());
		options.addOption(CommandLineUtils.createHelpOption());
		
		try {

			CommandLine commandLine = CommandLineUtils.parseCommandLine(options, args);
			
			// Help is printed and the program exits with code 0 before any database login is
			// tried.
			if(commandLine.hasOption("h")){
				printHelp(options);
				System.exit(0);
			}

			ProjectDbAuthorizer auth = ProjectDbAuthorizerUtils.getProjectDbAuthorizerFrom(commandLine, System.console());
			Session s = new CTMElviraGLKSessionBuilder(auth)
			.build();
			GLKHelper glkHelper = new HibernateGLKHelper(s);
			
			// Each attribute type is looked up once by name and used again for every well on the
			// plate.
			TrimSequenceAttributeType coordinate = glkHelper.getTrimSequenceAttributeType("coordinate");
			TrimSequenceAttributeType region = glkHelper.getTrimSequenceAttributeType("region");
			
			final Plate plate=glkHelper.getPlate(commandLine.getOptionValue("plate"));
			// An unknown plate stops the run before any output file is created.
			if(plate==null){
				throw new IllegalArgumentException("no plate for " + commandLine.getOptionValue("plate"));
			}
			final String filepath;
			if(commandLine.hasOption("o")){
				filepath=commandLine.getOptionValue("o");
			}else{
				// The default name is "<project>.<plate>.critiquor.csv", written in the working
				// directory.
				filepath=String.format("%s.%s.critiquor.csv", auth.getProject(),plate.getName());
			}
			final OutputStream out = new FileOutputStream(filepath);
			GLKPrimerPlateCritiquorFileWriter critiquorWriter = new GLKPrimerPlateCritiquorFileWriter(out);
			critiquorWriter.write(plate, coordinate, region);
			// Only a ParseException is caught, which prints help and exits with code 1. Any other
			// exception leaves main before these close calls.
			out.close();
			s.close();
		} catch (ParseException e) {
			printHelp(options);
			System.exit(1);
		}
	}

	private static void printHelp(Options options) {
		HelpFormatter formatter = new HelpFormatter();
        formatter.printHelp( "GLKPrimerPlateCritquorFileWriter -D <database>  [OPTIONS]",
        		"create a Primer Plate Critquor file using primer information from a GLK plate", options,
        		"Created by Jordan Sample" );
		
	}

}
