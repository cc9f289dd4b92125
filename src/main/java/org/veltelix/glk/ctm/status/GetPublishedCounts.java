/*
 * Counts published samples in one or more project databases and prints a tab-separated count per
 * project, followed by a TOTAL line. main parses the command line, opens one session per database
 * and walks every reference in the "Published" tracking status. It drops samples that are
 * deprecated, outside the chosen funding sources, not of a listed host, or not pandemic when the
 * pandemic flag is set. It also drops samples published outside the date range. The host values
 * can be listed across the databases with '--host help', which prints them and exits before any
 * counting.
 */
package org.veltelix.glk.ctm.status;

import java.io.FileNotFoundException;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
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
import org.veltelix.glk.Extent;
import org.veltelix.glk.ExtentAttribute;
import org.veltelix.glk.ExtentAttributeType;
import org.veltelix.glk.ctm.CTMElviraGLKSessionBuilder;
import org.veltelix.glk.ctm.CTMHelper;
import org.veltelix.glk.ctm.HibernateCTMHelper;
import org.veltelix.glk.ctm.Reference;
import org.veltelix.glk.ctm.ReferenceStatus;
import org.veltelix.glk.elvira.ElviraUtil;
import org.veltelix.glk.helpers.FundingHelper;
import org.veltelix.glk.helpers.GLKHelper;
import org.veltelix.glk.helpers.HibernateGLKHelper;
import org.joda.time.DateTime;

public class GetPublishedCounts {
	
	private static final String DEPRECATED_ATTRIBUTE= "deprecated";
	
	private static final String HOST_EXTENT_ATTRIBUTE= "normalized_host";
	
    /**
     * The pandemic check compares the sample's inherited project_id value, trimmed, for exact
     * equality with PANDEMIC_EXTENT_ATTRIBUTE_VALUE.
     */
    private static final String PANDEMIC_EXTENT_ATTRIBUTE= "project_id";
    private static final String PANDEMIC_EXTENT_ATTRIBUTE_VALUE= "37813";

	public static void main(String[] args) throws FileNotFoundException {
		Options options= new Options();
		ProjectDbAuthorizerUtils.addMultipleProjectDbLoginOptionsTo(options,true);
		FundingHelper.addFundingOptionToCommandLine(options);
		options.addOption(CommandLineUtils.createHelpOption());
		options.addOption(new CommandLineOptionBuilder("from",
				"only count samples that were published starting on the given date (inclusive) in yyyy-mm-dd format")
			.build());
		options.addOption(new CommandLineOptionBuilder("to",
				"only count samples that were published starting until (exclusive) the given date in yyyy-mm-dd format")
		.build());
		
		options.addOption(new CommandLineOptionBuilder("H", "takes a comma separated list of hosts to filter the samples by. Use --host help to get a list of Host types found in the listed databases.")
            .longName("host")
		    .build());
		options.addOption(new CommandLineOptionBuilder("a", "only count H1N1 pandemic samples")
                .longName("pandemic")
                .isFlag(true)
		    .build());
		// Help is detected on the raw arguments, so it prints and exits with 0 without parsing or
		// validating any other option.
		if(CommandLineUtils.helpRequested(args)){
			printHelp(options);
			System.exit(0);
		}
		try{
			CommandLine commandLine = CommandLineUtils.parseCommandLine(options, args);
			final Set<FundingHelper.FundingSource> FUNDING;
			
			// Without -f, only samples that pass the GSC funding filter are counted.
			if(commandLine.hasOption('f')){
				FUNDING = FundingHelper.parseFundingSource(commandLine.getOptionValue('f'));
			}
			else{
				FUNDING = EnumSet.of(FundingHelper.FundingSource.GSC);
			}
            Set<String> hosts = null;
            // Host names are trimmed and lowercased, and blank entries are dropped, so " Human,
            // ,SWINE" becomes {"human","swine"}. An empty -H value leaves hosts null, which turns
            // host filtering off. A value made only of commas exits with status 10.
            if(commandLine.hasOption('H')){
                String allHosts = commandLine.getOptionValue('H');
                if(allHosts != null && !allHosts.trim().isEmpty()){
                    hosts= new HashSet<String>();
                    for(String host : allHosts.split(",")){
                        if(!host.trim().isEmpty()){
                            hosts.add(host.trim().toLowerCase());
                        }
                    }
                    if(hosts.isEmpty()){
                        System.err.println("The host flag was used but no hosts were specified");
                        System.err.println("Use '--host help' to get a list of host values");
                        System.exit(10);
                    }
                    // "help" anywhere in the list, even next to real hosts, switches to listing
                    // mode: the distinct host values of every database are printed, and the
                    // program exits with 0 without counting.
                    if(hosts.contains("help")){
                        //print valid host types found in the listed databases
                        Set<String> hostNames = getValidHostStrings(commandLine);
                        String databases= commandLine.getOptionValue('D');
                        System.out.println("Hosts available in "+ databases + ":");
                        for(String host : hostNames){
                            System.out.println(host);
                        }
                        System.exit(0);
                    }
                }
            }
            // A missing --to or --from leaves that bound null, which means no limit on that side.
            DateTime toDate = commandLine.hasOption("to")? ElviraUtil.parseDate(commandLine.getOptionValue("to")) : null;
            DateTime fromDate = commandLine.hasOption("from")? ElviraUtil.parseDate(commandLine.getOptionValue("from")) : null;
			List<ProjectDbAuthorizer> dbs=ProjectDbAuthorizerUtils.getMultipleProjectDbAuthorizersFrom(commandLine, System.console());
			int total=0;
			// Each database gets its own session, closed in the finally block even if counting
			// throws. Its count is printed before the next database starts, and total sums these
			// per-database counts.
			for(ProjectDbAuthorizer auth : dbs){
				Session session =null;
				try{
					session = new CTMElviraGLKSessionBuilder(auth).build();
					GLKHelper glkHelper= new HibernateGLKHelper(session);
					CTMHelper ctmHelper = new HibernateCTMHelper(session);
					FundingHelper fundingHelper =new FundingHelper(FUNDING,glkHelper);
					ExtentAttributeType deprecatedAttributeType = glkHelper.getExtentAttributeType(DEPRECATED_ATTRIBUTE);
					ExtentAttributeType hostAttributeType = glkHelper.getExtentAttributeType(HOST_EXTENT_ATTRIBUTE);
			           ExtentAttributeType pandemicAttributeType = glkHelper.getExtentAttributeType(PANDEMIC_EXTENT_ATTRIBUTE);

					// Samples are reached only through references in the "Published" status, so a
					// sample with no reference in that status is never counted.
					ReferenceStatus publishedStatus = ctmHelper.getReferenceStatus("Published");
					int dbTotal=0;
					for(Reference publishedReference : ctmHelper.getReferencesBy(publishedStatus)){
						Extent sampleExtent = glkHelper.getExtent(publishedReference.getExtentId());
						// Deprecation is tested through glkHelper.inheritsAttribute rather than on
						// the sample alone, and a deprecated sample is skipped before any other
						// filter runs.
						if(!glkHelper.inheritsAttribute(sampleExtent, deprecatedAttributeType)){
							if(fundingHelper.passesFilterForFundingSource(sampleExtent)){
                                if(hosts!=null){
                                    ExtentAttribute hostAttribute = glkHelper.getInheritedAttribute(sampleExtent, hostAttributeType);
                                    if(hostAttribute ==null){
                                        continue;
                                    }
                                    String hostAttributeValue = hostAttribute.getValue();
                                    // Host matching ignores case and surrounding whitespace on
                                    // both sides, so a stored "Human " matches the requested host
                                    // "human". Once a host list is given, a sample with no host
                                    // value or a blank one is dropped.
                                    if(hostAttributeValue ==null || hostAttributeValue.trim().isEmpty() || !hosts.contains(hostAttributeValue.trim().toLowerCase())){
                                        continue;
                                    }
                                    
                                }
                                // With -a, a sample is kept only if its inherited project_id
                                // exists and, once trimmed, equals the fixed pandemic value; a
                                // missing attribute or a null value drops it.
                                if(commandLine.hasOption("a")){
                                    ExtentAttribute pandemicAttribute = glkHelper.getInheritedAttribute(sampleExtent, pandemicAttributeType);
                                    if(pandemicAttribute==null ||  pandemicAttribute.getValue()==null){
                                        continue;
                                    }
                                    String pandemicAttributeValue = pandemicAttribute.getValue();
                                    if(!pandemicAttributeValue.trim().equals(PANDEMIC_EXTENT_ATTRIBUTE_VALUE)){
                                        continue;
                                    }
                                }
                                
                              //first history entry is a published entry
                                DateTime publishedDate= new DateTime(publishedReference.getAllHistory().get(0).getDate());
                                // Samples published before --from or after --to are skipped; a
                                // publish date exactly equal to either bound is still counted.
                                if( (fromDate !=null && publishedDate.isBefore(fromDate) )
                                        || (toDate !=null && publishedDate.isAfter(toDate)) ){
                                    continue; //not within the date range
                                }
                                
                              
                                dbTotal++;
							}
						}
					}
					// Prints the project name and its count, separated by a tab.
					System.out.printf("%s\t%d%n",auth.getProject(), dbTotal);
					total+=dbTotal;
				}
				finally{
					if(session != null){
						session.close();
					}
				}
			}
			System.out.println("TOTAL\t"+total);
		}
		catch (IllegalArgumentException iae) {
			printHelp(options);
			System.err.println(iae.getMessage());
			System.exit(2);
		} 
		catch (ParseException e) {
			printHelp(options);
			System.err.println(e.getMessage());
			System.exit(1);
		}
	}


	private static void printHelp(Options options) {
		HelpFormatter formatter = new HelpFormatter();
		formatter.printHelp("getPublishedCounts -D <db>  [OPTIONS]",
				"Print published sample counts (from the CTM) of all samples that have been published in the given database on the given contract (if specified), between the given date ranges (if specified).  Print results to STDOUT.",
				options, 
				"Created by Alex Morgan");
	}
	
	/**
	 * Opens a session for every listed database, using the same login handling as the counting
	 * path, and unions the distinct host values so that each value is listed once. Values are
	 * listed as stored, without lowercasing, while matching lowercases both sides.
	 */
	private static Set<String> getValidHostStrings(CommandLine cmdLine) throws FileNotFoundException{
	    Set<String> uniqueAcrossDatabases = new HashSet<String>();
	    for(ProjectDbAuthorizer auth : ProjectDbAuthorizerUtils.getMultipleProjectDbAuthorizersFrom(cmdLine, System.console())){  
	        Session session = new CTMElviraGLKSessionBuilder(auth).build();
	        GLKHelper glkHelper= new HibernateGLKHelper(session);
	        ExtentAttributeType hostAttributeType = glkHelper.getExtentAttributeType(HOST_EXTENT_ATTRIBUTE);
	        uniqueAcrossDatabases.addAll(glkHelper.getUniqueExtentAttributeValues(hostAttributeType));
	    }
        return uniqueAcrossDatabases;
	    
	}
}
