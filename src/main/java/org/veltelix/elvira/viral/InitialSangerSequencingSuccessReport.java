/*
 * Reports how often the initial Sanger sequencing attempts on one plate succeeded, and which
 * sample bac ids they used. After logging into the project database named by the command line, it
 * finds the plate, records each well's cloning system name as its amplicon name, then scans every
 * sequence whose name contains the plate name, keeping only those with duplication index 0 and PCR
 * run "A". Each kept sequence is counted as a success, or as a failure if it has any trash code,
 * under its well, once for its direction and once in a combined tally. The sample's bac id comes
 * from the GLK "library_id" attribute or, when no GLK sample has it, from the track library table.
 * Results go to "<prefix>.csv", with one row for each of 96 wells, and to "<prefix>.bacIds"; the
 * session is closed in a finally block.
 */
package org.veltelix.elvira.viral;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.hibernate.Hibernate;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.veltelix.common.command.CommandLineOptionBuilder;
import org.veltelix.common.command.CommandLineUtils;
import org.veltelix.commonx.auth.tigr.ProjectDbAuthorizer;
import org.veltelix.commonx.auth.tigr.ProjectDbAuthorizerUtils;
import org.veltelix.glk.CloningSystem;
import org.veltelix.glk.Extent;
import org.veltelix.glk.ExtentAttributeType;
import org.veltelix.glk.GlkSequence;
import org.veltelix.glk.Plate;
import org.veltelix.glk.SangerTrash;
import org.veltelix.glk.SequenceDirection;
import org.veltelix.glk.Well;
import org.veltelix.glk.elvira.ElviraGLKSessionBuilder;
import org.veltelix.glk.elvira.ElviraUtil;
import org.veltelix.glk.elvira.report.WellSuccess;
import org.veltelix.glk.helpers.GLKHelper;
import org.veltelix.glk.helpers.HibernateGLKHelper;
import org.veltelix.jillion.core.io.IOUtil;

public class InitialSangerSequencingSuccessReport {
    
    /**
     * PCR run letter that marks an initial run; sequences from later runs are ignored.
     */
    private static final String INITIAL_PCR_RUN = "A";

    public static void main(String[] args) throws IOException{
        Options options = new Options();
        ProjectDbAuthorizerUtils.addProjectDbLoginOptionsTo(options, true);
        options.addOption(new CommandLineOptionBuilder("plate","name of plate 'TXX'"
        				).isRequired(true).build());
        options.addOption(new CommandLineOptionBuilder("prefix","path to output files with prefix" +
        		" for example if you specify '/my/output/prefix' " +
        		"then this program will create " +
        		"2 files /my/output/prefix.csv and /my/output/prefix.bacIds").isRequired(true).build());
        options.addOption(CommandLineUtils.createHelpOption());
        if(CommandLineUtils.helpRequested(args)){
            printHelp(options);
            System.exit(0);
        }
        try {
            CommandLine commandLine = CommandLineUtils.parseCommandLine(options, args);
            
            String plateName = commandLine.getOptionValue("plate");
            ProjectDbAuthorizer auth = ProjectDbAuthorizerUtils.getProjectDbAuthorizerFrom(commandLine);
            
            Session session = new ElviraGLKSessionBuilder(auth).build();
            GLKHelper helper = new HibernateGLKHelper(session);
            // Native SQL with one positional parameter; it is built once and re-bound through
            // setString(0, ...) for each library id that GLK lacks.
            SQLQuery trackQuery = session.createSQLQuery("select bac_id from track..library where lib_id=?").addScalar("bac_id",Hibernate.STRING);
            ExtentAttributeType libIdType = helper.getExtentAttributeType("library_id");
           
            Plate plate = helper.getPlate(plateName);
            try{
            	
	            // PlateNotFoundException is unchecked and is not a ParseException, so it ends the
	            // program through the finally block, which still closes the session.
	            if(plate ==null){
	            	throw new PlateNotFoundException(plateName);
	            }
	            
	            //we need to store the amplicon names
	            Map<Well,String> ampliconNames = new HashMap<Well,String>();
	            // Wells without a cloning system get no entry, so their CSV "Amplicon Name" column
	            // prints "null".
	            for(Well glkWell : plate.getWells()){
	            	CloningSystem cs = glkWell.getCloningSystem();
	            	if(cs ==null){
	            		continue;
	            	}
	            	String ampliconName = cs.getName();
	            	ampliconNames.put(glkWell, ampliconName);
	            	
	            	
	            }
	            //group wells by direction
	            Map<SequenceDirection, Map<Well,WellSuccess>> directedSuccess = new EnumMap<SequenceDirection, Map<Well,WellSuccess>>(SequenceDirection.class);
	            // Only FORWARD and REVERSE get maps, so every kept sequence must parse to one of
	            // these two directions for the lookup below to find a map.
	            directedSuccess.put(SequenceDirection.FORWARD, new HashMap<Well, WellSuccess>());
	            directedSuccess.put(SequenceDirection.REVERSE, new HashMap<Well, WellSuccess>());
	            
	            //store success including either direction
	            Map<Well, WellSuccess> totalSuccessMap = new HashMap<Well, WellSuccess>();
	            
	            // A TreeSet makes the bac id file sorted and free of duplicates, however many
	            // sequences share a sample.
	            Set<String> bacIdsUsed = new TreeSet<String>();
	            
	            // The LIKE pattern matches any sequence name containing the plate name, for
	            // example "%T12%" for plate "T12".
	            for(GlkSequence glkSequence :helper.getSequencesLike("%" +plateName +"%")){
	                String seqname =glkSequence.getName();
	                //ignore subblocks (subsequent PCR runs)
	                if(ElviraUtil.getDuplicationIndexFor(seqname)==0 && INITIAL_PCR_RUN.equals(ElviraUtil.getPCRRunFor(seqname))){
	                	//only want initial runs	
	                	Well glkWell = helper.getWell(plate, ElviraUtil.getWellFor(seqname).getName());
	                	// A sequence whose parsed well name does not exist on the plate aborts the
	                	// whole report.
	                	if(glkWell ==null){
	                		throw new NullPointerException("null well for " + seqname);
	                	}
	                	//get sample bac id via the 'library_id' attribute
	                	String libId = seqname.substring(0, 4);
	                	// The library id is the first four characters of the sequence name, so a
	                	// name starting "WXYZ" looks up samples whose library_id is like "WXYZ".
	                	List<Extent> samplesWithLibId = helper.getExtentsLike(libIdType, libId);
	                	// With no GLK sample the track query is tried, and only its first row's
	                	// bac_id is used, trimmed; an empty result aborts the report.
	                	if(samplesWithLibId.isEmpty()){
	                		//glk doesn't have it; look it up in track
	                		List<?> bacIds =trackQuery.setString(0, libId).list();
	                		if(bacIds.isEmpty()){
	                			throw new IllegalArgumentException(String.format("could not find GLK or track Sample with lib id '%s'",libId));
	                		}
	                		String trackBacId = (String)bacIds.get(0);
	                		bacIdsUsed.add(trackBacId.trim());
	                		
	                	}else{
	                		//if glk sample then there is only 1
	                		if(samplesWithLibId.size()>1){
	                			// More than one GLK sample for a library id aborts the report
	                			// rather than picking one.
	                			throw new IllegalArgumentException("Found multiple GLK Samples with same lib id : " + samplesWithLibId);
	                		}
	                		bacIdsUsed.add(samplesWithLibId.get(0).getReference());
	                	}
	                    
	                    SequenceDirection direction = ElviraUtil.getSequenceDirectionFor(seqname);
	                   
	                    // Any trash code other than NONE counts the attempt as a failure.
	                    boolean failed= glkSequence.getTrash() != SangerTrash.NONE;
	                   
	                    Map<Well, WellSuccess> map = directedSuccess.get(direction); 
	                    WellSuccess wellSuccess = map.get(glkWell);
	                    WellSuccess totalSuccess = totalSuccessMap.get(glkWell);
	                    
	                    // Tallies are created on first use, so a well only has entries once a kept
	                    // sequence maps to it.
	                    if(wellSuccess ==null){
	                    	wellSuccess = new WellSuccess(glkWell);
	                    	map.put(glkWell, wellSuccess);
	                    }
	                    if(totalSuccess ==null){
	                    	totalSuccess = new WellSuccess(glkWell);
	                    	totalSuccessMap.put(glkWell, totalSuccess);
	                    }
	                    
	                    // Each kept sequence is counted once in its direction's map and once in
	                    // the combined map, so a well's total attempts equal its forward plus
	                    // reverse attempts.
	                    if(failed){
	                    	wellSuccess.addFailure();
	                    	totalSuccess.addFailure();
	                    }else{
	                    	wellSuccess.addSuccess();
	                    	totalSuccess.addSuccess();
	                    }
	      
	                }
	                
	            }
                // Both output paths are the absolute prefix plus a suffix; "/out/run1" gives
                // "/out/run1.csv" and "/out/run1.bacIds".
                File outputPrefix = new File(commandLine.getOptionValue("prefix"));
                IOUtil.mkdirs(outputPrefix.getParentFile());
                PrintWriter csvWriter = new PrintWriter( outputPrefix.getAbsolutePath()+".csv");
                csvWriter.println("Well,Amplicon Name,Forward Success %,Num Forward Success,Num Forward Attempt,Reverse Success %,Num Reverse Success,Num Reverse Attempt,Total Success %,Num Total Success,Num Total Attempt");
	            // Rows are written for a fixed 96 well indices, 0 to 95, named by
	            // Well.getNameForIndex, whether or not the plate had sequences in them.
	            for(int i=0; i<96; i++){
	            	String wellName = Well.getNameForIndex(i);
					Well well = helper.getWell(plate,wellName);
					
					WellSuccess forwardSuccess = directedSuccess.get(SequenceDirection.FORWARD).get(well);
					WellSuccess reverseSuccess = directedSuccess.get(SequenceDirection.REVERSE).get(well);
					WellSuccess totalSuccess = totalSuccessMap.get(well);
					// Wells with no kept sequences get empty tallies, so their counts print as
					// zero.
					if(forwardSuccess ==null){
						forwardSuccess = new WellSuccess(well);
					}
					if(reverseSuccess ==null){
						reverseSuccess = new WellSuccess(well);
					}
					if(totalSuccess ==null){
						totalSuccess = new WellSuccess(well);
					}
					
					// Rates are scaled by 100 and printed with two decimals, so a rate of 0.75
					// prints as 75.00.
					csvWriter.printf("%s,%s,%.02f,%d,%d,%.02f,%d,%d,%.02f,%d,%d%n",
							well.getName(), ampliconNames.get(well), forwardSuccess.getSuccessRate()*100, forwardSuccess.getSuccessCount(), forwardSuccess.getAttemptCount(),
											reverseSuccess.getSuccessRate()*100, reverseSuccess.getSuccessCount(), reverseSuccess.getAttemptCount(),
											totalSuccess.getSuccessRate()*100, totalSuccess.getSuccessCount(), totalSuccess.getAttemptCount());
	            }
	            csvWriter.close();
	            PrintWriter bacIdWriter = new PrintWriter(outputPrefix.getAbsolutePath()+".bacIds");
	            for(String bacId : bacIdsUsed){
	            	bacIdWriter.println(bacId);
	            }
	            bacIdWriter.close();
	            
            }finally{
            	// The session is closed even when the plate is missing or a lookup throws.
            	session.close();
            }
        } catch (ParseException e) {
            System.err.println(e.getMessage());
            printHelp(options);
            System.exit(1);
        }
    }

    private static void printHelp(Options options) {
        HelpFormatter formatter = new HelpFormatter();
        formatter.printHelp(
                "initialSangerSequencingSuccessReport -D <db> -plate <TXX> -o <csv output> [OPTIONS]",
                "Analyze all initial sanger sequences (seq_names whose 5th letter is an 'A' and does not have a B,C etc at the end of their name)" +
                		" for the given database and plate" +
                		" and write the success results to the given csv file (comma separated)." +
                		"\nA sequence is considered successful if it does not have a trash code.",
                options,
                "Created by Sample Author");

        
    }
    
    /**
     * Extends IllegalArgumentException, so it is unchecked and main does not have to declare it.
     */
    private static class PlateNotFoundException extends IllegalArgumentException{

		public PlateNotFoundException(String plateName) {
			super(String.format("plate %s not found",plateName));
		}
    	
    }
}
