/*
 * Command-line tool that makes sure each named plate has all 96 wells. For every plate in the
 * comma-separated plates option, it places the existing wells into a 96-slot array at the index
 * derived from each well's name. It then creates a Well for every empty slot and saves the plate
 * in its own transaction, but only when at least one well was added.
 */
package org.veltelix.glk.tools;

import java.io.FileNotFoundException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.veltelix.common.command.CommandLineOptionBuilder;
import org.veltelix.common.command.CommandLineUtils;
import org.veltelix.commonx.auth.tigr.ProjectDbAuthorizer;
import org.veltelix.commonx.auth.tigr.ProjectDbAuthorizerUtils;
import org.veltelix.glk.Plate;
import org.veltelix.glk.Well;
import org.veltelix.glk.ctm.CTMElviraGLKSessionBuilder;
import org.veltelix.glk.helpers.GLKHelper;
import org.veltelix.glk.helpers.HibernateGLKHelper;

public class CreateEmptyWellsForPlates {

	public static void main(String[] args) throws ParseException, FileNotFoundException {
		 Options options = new Options();
	        ProjectDbAuthorizerUtils.addProjectDbLoginOptionsTo(options, true);
	        options.addOption(new CommandLineOptionBuilder("plates", "list of plates to fill")
					.isRequired(true)
					.build());
	    
	        CommandLine commandLine = CommandLineUtils.parseCommandLine(options, args);
	        ProjectDbAuthorizer auth = ProjectDbAuthorizerUtils.getProjectDbAuthorizerFrom(commandLine, System.console());
	        final Session session = new CTMElviraGLKSessionBuilder(auth).build();
        	final GLKHelper helper = new HibernateGLKHelper(session);
        	
			for(String plateName : commandLine.getOptionValue("plates").split(",")){
		  			// Slot i holds the existing well whose name maps to index i, and a null slot
		  			// marks a missing well. An index outside 0 to 95 from indexForName throws
		  			// ArrayIndexOutOfBoundsException.
		  			final Well[] wells = new Well[96];
		  			System.out.println(plateName);
		  			Plate plate = helper.getPlate(plateName);
		  			for(Well well : plate.getWells()){
		  				int index = Well.indexForName(well.getName());
		  				wells[index]=well;
		  			}
		  			boolean shouldSave=false;
		  			for(int i=0; i< 96; i++){
		  				if(wells[i]==null){
		  					Well well = new Well(i);
		  					plate.addWell(well);
		  					shouldSave=true;
		  					System.out.println("adding missing well " + Well.getNameForIndex(i));
		  				}
		  			}
		  			// Plates that already have all 96 wells are never written. A failed save is
		  			// rolled back and rethrown, which stops processing of any remaining plates.
		  			if(shouldSave){
		  				Transaction tx = null;
						try {
							tx = session.beginTransaction();
							session.save(plate);
							tx.commit();
				        }catch(Exception e){
				        	try{
				        		if (tx!=null){
				        			tx.rollback();
				        		}
				        	}catch(RuntimeException rbEx){
				        		e.printStackTrace();
				        	}
				        	throw new RuntimeException(e);
				        }
		  			}
		  			
		  		}
		}

}
