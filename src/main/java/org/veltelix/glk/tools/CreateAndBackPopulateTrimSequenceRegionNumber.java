/*
 * Command-line tool that, for each project database given, sets a region_number attribute on every
 * trim sequence whose region attribute is mapped in a properties file of region to region number.
 * Before the lookup, regions PB1A and PB2A are renamed in place to PB1 and PB2. The region_number
 * attribute type must already exist, or the run for that project fails with an
 * IllegalStateException. Updates are committed every 100 mapped trim sequences and once more at
 * the end.
 */
package org.veltelix.glk.tools;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.veltelix.common.command.CommandLineOptionBuilder;
import org.veltelix.common.command.CommandLineUtils;
import org.veltelix.commonx.auth.tigr.ProjectDbAuthorizer;
import org.veltelix.commonx.auth.tigr.ProjectDbAuthorizerUtils;
import org.veltelix.glk.TrimSequence;
import org.veltelix.glk.TrimSequenceAttribute;
import org.veltelix.glk.TrimSequenceAttributeType;
import org.veltelix.glk.ctm.CTMElviraGLKSessionBuilder;
import org.veltelix.glk.helpers.HibernateGLKHelper;
import org.veltelix.jillion.core.io.IOUtil;

public class CreateAndBackPopulateTrimSequenceRegionNumber {

	/**
	 * Name of the attribute type being filled in; also used in log messages and in the help text.
	 */
	private static final String REGION_NUMBER = "region_number";

	public static void main(String[] args) throws IOException{
		Options options = new Options();
        ProjectDbAuthorizerUtils.addMultipleProjectDbLoginOptionsTo(options, true);
        options.addOption(new CommandLineOptionBuilder("props", "property file containing region to region_number mapping")
				.isRequired(true)
				.build());
        try{
        	CommandLine commandLine = CommandLineUtils.parseCommandLine(options, args);
            // The mapping is loaded once and shared by every project; keys are region values and
            // values are region numbers. The stream is closed in the finally block even when
            // loading fails.
            InputStream in = new FileInputStream(commandLine.getOptionValue("props"));
            Properties props = new Properties();
            try{
            	props.load(in);
            }finally{
            	IOUtil.closeAndIgnoreErrors(in);
            }
            // Each project gets its own session and helper. An exception in one project is
            // rethrown out of this loop, so later projects are not processed.
            for(ProjectDbAuthorizer auth : ProjectDbAuthorizerUtils.getMultipleProjectDbAuthorizersFrom(commandLine, System.console())){
            	System.out.println(auth.getProject());
				Session session = new CTMElviraGLKSessionBuilder(auth).build();
            	HibernateGLKHelper helper = new HibernateGLKHelper(session);
            
            	final TrimSequenceAttributeType regionNumberType = helper.getTrimSequenceAttributeType(REGION_NUMBER);
				TrimSequenceAttributeType regionType = helper.getTrimSequenceAttributeType("region");

				Transaction tx = null;
				try {
					tx = session.beginTransaction();
					// The check runs inside the try, so a missing type goes through the catch
					// below, is rolled back and is rethrown as a RuntimeException.
					if(regionNumberType==null){
						throw new IllegalStateException(REGION_NUMBER +" doesn't exist?");
					}
					int counter =0;
					int numberOfTrimSeqsSkipped=0;
					for(TrimSequence trimSeq : helper.getAllTrimSequences()){
						TrimSequenceAttribute attribute = trimSeq.getAttribute(regionType);
						if(attribute !=null){
							String region = attribute.getValue();
							// The renamed value is saved on the attribute and also used for the
							// mapping lookup below.
							if(region.equals("PB1A")){
								attribute.setValue("PB1");
								region="PB1";
								session.save(attribute);
							}else if(region.equals("PB2A")){
								attribute.setValue("PB2");
								region="PB2";
								session.save(attribute);
							}
							// The lookup uses the region after renaming; for example, a stored
							// PB1A is looked up as PB1.
							Object region_number = props.get(region);
							if(region_number==null){
								System.out.printf("skipped trimSequence %s because it has a region of %s which isn't mapped to a %s%n", trimSeq.getName(),region,REGION_NUMBER);
								numberOfTrimSeqsSkipped++;
							}else{
								trimSeq.setAttribute(regionNumberType, (String)region_number);
								session.save(trimSeq);
								counter++;
								// Every 100th mapped trim sequence commits and opens a new
								// transaction, so a later failure rolls back only the work since
								// the last commit. For example, with 250 updates, 200 are
								// committed here and the last 50 are committed after the loop.
								if(counter % 100 == 0){
									tx.commit();
									tx = session.beginTransaction();
								}
							}
						}else{
							numberOfTrimSeqsSkipped++;
						}
					}
					tx.commit();
					// numberOfTrimSeqsSkipped counts both trim sequences with no region attribute
					// and those whose region had no mapping.
					System.out.printf("%d trimSeqs skipped because they didn't have region set%n", numberOfTrimSeqsSkipped);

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
        }catch(org.apache.commons.cli.ParseException e){
        	 // Bad or missing arguments print the usage text and exit with status 1.
        	 HelpFormatter formatter = new HelpFormatter();
	            formatter.printHelp("CreateAndBackPopulateTrimSequenceRegionNumber -D <dbs> -U <username> -props <property file> [OPTIONS]",
	            		String.format("%nCreateAndBackPopulateTrimSequenceRegionNumber takes Project DB credentials and a java properties file of region-> %s "
	            				+ "mappings and creates new %s TrimSequenceAttributes for all TrimSequences that have a %s attribute using the mapping provided."
	            				+"This program will create a TrimSequenceAttributeType for %s if none currently exists.",
	            				REGION_NUMBER, REGION_NUMBER, "region", REGION_NUMBER),
	            		options, "Created by Alex Sample");
	           
	                System.exit(1);
        }

	}
}
