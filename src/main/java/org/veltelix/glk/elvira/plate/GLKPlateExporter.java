/*
 * Command-line tool that loads named primer plates from a project database and writes their wells
 * to one output file per requested format. Options are declared and parsed, then turned into a
 * database session, a primer naming strategy and one exporter per format. The exporters are
 * combined into a single PlateExporter, driven per plate through beginNewPlate, exportWell for
 * each well in sorted order, and endPlate. It is closed once at the end so buffered output gets
 * written.
 */
package org.veltelix.glk.elvira.plate;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.hibernate.Session;
import org.veltelix.common.command.CommandLineOptionBuilder;
import org.veltelix.common.command.CommandLineUtils;
import org.veltelix.commonx.auth.tigr.ProjectDbAuthorizer;
import org.veltelix.commonx.auth.tigr.ProjectDbAuthorizerUtils;
import org.veltelix.glk.Plate;
import org.veltelix.glk.Well;
import org.veltelix.glk.ctm.CTMElviraGLKSessionBuilder;
import org.veltelix.glk.helpers.GLKHelper;
import org.veltelix.glk.helpers.HibernateGLKHelper;
import org.veltelix.jillion.core.util.JoinedStringBuilder;
import org.veltelix.jillion.core.util.MultipleWrapper;
import org.veltelix.jillion.fasta.nt.NucleotideSequenceFastaRecordWriter;
import org.veltelix.jillion.fasta.nt.NucleotideSequenceFastaRecordWriterBuilder;

public class GLKPlateExporter {

	/**
	 * Maps the format names accepted on the command line to exporters; the name also becomes the
	 * output file extension.
	 */
	private enum OUTPUT_FORMAT{
		FASTA("fasta"),
		EXCEL("xls"),
		EXCEL_2010("xlsx");
		 private final String name;

	     private OUTPUT_FORMAT(String s) {
	            name = s;
	       }
	     /**
	      * Matching ignores case, so "FASTA" or "Xlsx" work; an unrecognized name throws
	      * IllegalArgumentException, which main does not catch.
	      */
	     public static OUTPUT_FORMAT getFormatFor(String format){
	    	 for(OUTPUT_FORMAT f : OUTPUT_FORMAT.values()){
	    		 if(f.name.equalsIgnoreCase(format)){
	    			 return f;
	    		 }
	    	 }
	    	 throw new IllegalArgumentException(String.format("unknown format '%s'", format));
	     }
	     /**
	      * Lists the accepted names for the format option's help text, in declaration order:
	      * fasta, xls, xlsx.
	      */
	     public static List<String> getSupportedFormats(){
	    	List<String> l = new ArrayList<String>();
	    	for(OUTPUT_FORMAT format : OUTPUT_FORMAT.values()){
	    		l.add(format.name);
	    	}
	    	 return l;
	     }
	}

    public static void main(String[] args) throws IOException {
    	Options options = new Options();
    	options.addOption(CommandLineUtils.createHelpOption());
    	ProjectDbAuthorizerUtils.addProjectDbLoginOptionsTo(options, true);
    	options.addOption(new CommandLineOptionBuilder("plates",
    									"comma sep list of plate names")
    									.isRequired(true)
    					.build());
    	options.addOption(new CommandLineOptionBuilder("prefix",
    			String.format("file prefix for the output files"))
				.isRequired(true)
    			.build());
    	options.addOption(new CommandLineOptionBuilder("useCtmName",
    			"use the \"ctm name\" instead of the GLK trimsequence name ex: '04T48A01HA_1184F_1775R'")
    			.isFlag(true)
    			.build());
    	options.addOption(new CommandLineOptionBuilder("i",
    											"interleave forward and reverse primers (fasta format only)")
    											.longName("interleave")
    											.isFlag(true)
    											.build());
    	options.addOption(new CommandLineOptionBuilder("format",
    			"the output format(s) to write  the output files"
    				+"will be named 'prefix'.'format', comma separated if multiple supplied."
    				+"  Currently supported formats are: "+new JoinedStringBuilder(OUTPUT_FORMAT.getSupportedFormats()).glue(", ").build())
				.isRequired(true)
    			.build());
    	// Help is checked before parsing because the required options would otherwise make a bare
    	// help request fail to parse.
    	if(CommandLineUtils.helpRequested(args)){
    		printHelp(options);
    		System.exit(0);
    	}
    	try {
            CommandLine commandLine = CommandLineUtils.parseCommandLine(options, args);
            // Plate names are split on commas without trimming, so spaces around commas stay part
            // of the names.
            String[] plates = commandLine.getOptionValue("plates").split(",");
            
            ProjectDbAuthorizer auth = ProjectDbAuthorizerUtils.getProjectDbAuthorizerFrom(commandLine, System.console());
            Session session = new CTMElviraGLKSessionBuilder(auth).build();
            GLKHelper helper = new HibernateGLKHelper(session);
           
    		PrimerNameStrategy primerNameStrategy;
    		if(commandLine.hasOption("useCtmName")){
    			primerNameStrategy = new CtmName(helper);
    		}else{
    			primerNameStrategy = new TrimSequenceName();
    		}
            final String prefix = commandLine.getOptionValue("prefix");
            List<PlateExporter> exporters = new ArrayList<PlateExporter>();
            // Example: prefix run1 and format FASTA,xlsx create run1.fasta and run1.xlsx; the file
            // name uses the enum's lower-case name, not the text as typed.
            for(String format : commandLine.getOptionValue("format").split(",")){
            	OUTPUT_FORMAT f = OUTPUT_FORMAT.getFormatFor(format);
            	String outputName = prefix+"."+f.name;
            	FileOutputStream out= new FileOutputStream(outputName);
            	if(f==OUTPUT_FORMAT.FASTA){
            		
            		exporters.add(new FastaPlateExporter(new NucleotideSequenceFastaRecordWriterBuilder(out)
            										.build(),
            										primerNameStrategy,
            										commandLine.hasOption("i")));
            	}else if(f==OUTPUT_FORMAT.EXCEL){
            		
            		exporters.add(new PreExcel2007PlateExporter(out, primerNameStrategy));
            	}else{
            		exporters.add(new Excel2007PlateExporter(out, primerNameStrategy));
            	}
            }
            // All exporters sit behind one PlateExporter, so the plate loop below is written once
            // whatever formats were asked for.
            PlateExporter exporter = MultipleWrapper.createMultipleWrapper(PlateExporter.class, exporters);
            for(String plateName : plates){
                Plate plate= helper.getPlate(plateName);
                SortedSet<Well> sortedWells = new TreeSet<Well>();
                // A plate missing from the database is reported on standard error and skipped; no
                // sheet or records are started for it.
                if(plate==null){
                    System.err.println(plateName +" is not in db???");
                    continue;
                }
                // Wells are copied into a TreeSet so they are exported in their natural ordering
                // rather than the plate's own order; wells that compare equal are kept only once.
                sortedWells.addAll(plate.getWells());
                exporter.beginNewPlate(plateName);
                for(Well well: sortedWells){
                   exporter.exportWell(well);
                }
                exporter.endPlate();
            }
            // Closing once after every plate matters, because spreadsheet workbooks and held-back
            // reverse FASTA records are only written here.
            exporter.close();
            
           
        } catch (ParseException e) {
            // Only parse errors are handled here: they print the trace and usage, then exit with
            // status 1.
            e.printStackTrace();
            printHelp(options);
            System.exit(1);
        }
    }

	private static void printHelp(Options options) {
		HelpFormatter formatter = new HelpFormatter();
		formatter.printHelp("GLKPlateExporter -D <db> -plates <plates> -prefix <prefix> -format <formats> [OPTIONS]",
				"export primer plate information from the given Project DB in the following formats",options,
				"Created by Jordan Sample");
	}
    
    
}
