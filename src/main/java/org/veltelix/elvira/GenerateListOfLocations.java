/*
 * Command-line tool that connects to one or more GLK project databases and prints the distinct
 * location lines of their non-deprecated samples in sorted order. For each database, a Hibernate
 * session is opened and the district and country attribute types are looked up. Each sample that
 * has a district contributes its district, or its district, a tab and its country when a country
 * is present. Lines from all databases are gathered in one TreeSet, so duplicates collapse and
 * output is printed sorted only after every database has been read.
 */
package org.veltelix.elvira;

import java.io.FileNotFoundException;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.hibernate.Session;
import org.veltelix.common.command.CommandLineUtils;
import org.veltelix.commonx.auth.tigr.ProjectDbAuthorizer;
import org.veltelix.commonx.auth.tigr.ProjectDbAuthorizerUtils;
import org.veltelix.glk.Extent;
import org.veltelix.glk.ExtentAttributeType;
import org.veltelix.glk.elvira.ElviraGLKSessionBuilder;
import org.veltelix.glk.elvira.ExtentTypeName;
import org.veltelix.glk.helpers.GLKHelper;
import org.veltelix.glk.helpers.HibernateGLKHelper;

public class GenerateListOfLocations {

	public static void main(String[] args) throws FileNotFoundException {
		 Options options = new Options();
	        ProjectDbAuthorizerUtils.addMultipleProjectDbLoginOptionsTo(options, true);
	       
	       
	        
	        options.addOption(CommandLineUtils.createHelpOption());
	        
	        if(CommandLineUtils.helpRequested(args)){
	            printHelp(options);
	            System.exit(0);
	        }
	        try{
	            CommandLine commandLine = CommandLineUtils.parseCommandLine(options, args);
	            Set<String> allDistricts = new TreeSet<>();
	            for(ProjectDbAuthorizer auth : ProjectDbAuthorizerUtils.getMultipleProjectDbAuthorizersFrom(commandLine)){
	            	Session session = new ElviraGLKSessionBuilder(auth).build();
	            	GLKHelper helper= new HibernateGLKHelper(session);
	            	// Attribute types are looked up once per database, because each session
	            	// belongs to a different database.
	            	ExtentAttributeType district = helper.getExtentAttributeType("district");
	            	ExtentAttributeType country = helper.getExtentAttributeType("country");
	            	for(Extent sample : helper.getExtents(ExtentTypeName.SAMPLE)){
	            		if(helper.isDeprecated(sample)){
	            			continue;
	            		}
	            		// Samples without a district are left out even when they have a country.
	            		if(sample.hasAttribute(district)){
	            			String districtValue = sample.getAttribute(district).getValue().trim();
	            			// Blank values, after trimming, become the literal NULL so no column
	            			// is empty; for example, district "  " and country "Peru" give
	            			// "NULL\tPeru".
	            			if(districtValue.isEmpty()){
	            				districtValue="NULL";
	            			}
	            			StringBuilder value= new StringBuilder(districtValue);
	            			if(sample.hasAttribute(country)){
		            			String countryValue = sample.getAttribute(country).getValue().trim();
		            			if(countryValue.isEmpty()){
		            				countryValue="NULL";
		            			}
		            			value.append(String.format("\t%s",countryValue));
	            			}
	            			// Because the set compares whole lines, the same district with
	            			// different countries yields separate lines.
	            			allDistricts.add(value.toString());
	            		}
	            	}
	            	// Each database's session is closed before the next database is opened.
	            	session.close();
	            }
	            for(String district : allDistricts){
	            	System.out.println(district);
	            }
	            
	        }catch(ParseException e){
	            System.err.println(e.getMessage());
	            printHelp(options);
	            // Parse errors print the message and help, then exit with status 1.
	            System.exit(1);
	            
	        }
	}

	private static void printHelp(Options options) {
		HelpFormatter formatter = new HelpFormatter();
		formatter.printHelp("generateListOfLocations -D <db>[,db...] [OPTIONS]",
				"print the sorted district and country of every non-deprecated sample in the given GLK databases",
				options, "");
    }

}
