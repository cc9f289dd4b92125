/*
 * Builds an Excel status workbook of project agreements gathered from one or more project
 * databases. main parses the options and picks the funding sources, using GSC when -f is absent.
 * It loads the matching project agreement records through DBProjectAgreementRecords and hands them
 * to GscSequencingReportExcelGenerator. -H adds a breakdown by host and -v is passed on as verbose
 * mode. If writing the workbook fails, getPermissionsMessage describes the state of the output
 * path and main then returns normally.
 */
package org.veltelix.glk.ctm.status;

import java.io.File;
import java.io.IOException;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.veltelix.common.command.CommandLineOptionBuilder;
import org.veltelix.common.command.CommandLineUtils;
import org.veltelix.commonx.auth.tigr.ProjectDbAuthorizer;
import org.veltelix.commonx.auth.tigr.ProjectDbAuthorizerUtils;
import org.veltelix.glk.ctm.status.viralsequencingreport.DBProjectAgreementRecords;
import org.veltelix.glk.ctm.status.viralsequencingreport.GscSequencingReportExcelGenerator;
import org.veltelix.glk.ctm.status.viralsequencingreport.ProjectAgreementRecord;
import org.veltelix.glk.helpers.FundingHelper;

public class GscViralSequencingProjectStatusReport {
    
    private static final long version=1903131141L;
    
	public static void main(String[] args) throws IOException {
	    System.out.println("Version: " + version);
    	Options options= new Options();
		ProjectDbAuthorizerUtils.addMultipleProjectDbLoginOptionsTo(options,true);
		options.addOption(CommandLineUtils.createHelpOption());
	    options.addOption(new CommandLineOptionBuilder("o","path to output  .xls file")
                .isRequired(true)
                .build());
		FundingHelper.addFundingOptionToCommandLine(options);
        options.addOption(new CommandLineOptionBuilder("v","Verbose Mode")
                .isRequired(false)
                .isFlag(true)
                .longName("verbose")
                .build());
		
        options.addOption(new CommandLineOptionBuilder("H","Breakdown by Host type")
                .isRequired(false)
                .isFlag(true)
                .longName("hosts")
                .build());
		
		// Help is detected on the raw arguments, so it works even when the required -o option is
		// missing.
		if(CommandLineUtils.helpRequested(args)){
			printHelp(options);
			System.exit(0);
		}
		try{
		
		    CommandLine commandLine = CommandLineUtils.parseCommandLine(options, args);
            final Set<FundingHelper.FundingSource> FUNDING;
            
            if(commandLine.hasOption('f')){
                FUNDING = FundingHelper.parseFundingSource(commandLine.getOptionValue('f'));
            }
            else{
                FUNDING = EnumSet.of(FundingHelper.FundingSource.GSC);
            }
		    
            
            List<ProjectDbAuthorizer> databases=ProjectDbAuthorizerUtils.getMultipleProjectDbAuthorizersFrom(commandLine, System.console());
            // Records are filtered by the chosen funding sources, and the -v flag is handed to the
            // loader as its verbose switch.
            Set<ProjectAgreementRecord> records =DBProjectAgreementRecords.getProjectAgreements(databases,FUNDING,commandLine.hasOption('v'));
            File file = new File(commandLine.getOptionValue("o"));
            // Only IOExceptions raised while building the generator or writing the workbook are
            // caught here; the error message is followed by a diagnosis of the output path.
            try{
                boolean includeHosts = commandLine.hasOption('H');
                GscSequencingReportExcelGenerator tableGenerator = new GscSequencingReportExcelGenerator(includeHosts);
                
                tableGenerator.writeWorkbook(false, file, records);
            }catch(IOException ioe){
                System.err.println("Failed while attempting to write Excel file");
                System.err.println("Error: " + ioe.getMessage());
                System.err.println(getPermissionsMessage(file));
            }
            
            
		    
		}
		catch (IllegalArgumentException iae) {
            // An IllegalArgumentException exits with 2 after the help text; a parse failure prints
            // its stack trace and exits with 1.
            printHelp(options);
            System.err.println(iae.getMessage());
            System.exit(2);
        } 
        catch (ParseException e) {
            printHelp(options);
            e.printStackTrace();
            System.exit(1);
        }
		
	}
	

    
    private static void printHelp(Options options) {
        HelpFormatter formatter = new HelpFormatter();
        formatter.printHelp("gscViralSequencingProjectStatusReport -D <projects> -f <FUNDING> -o <output xls file> [OPTIONS]",
        "Read GLK and Sample Tracking data for the input list of project dbs to generate an excel file which contains the status of each 'project_agreement'.",
                options, 
                "Created by Alex Morgan");
    }
    
    /**
     * Explains why a file may not be writable. For an existing path it reports directory or read
     * and write access. For a missing path it looks for the nearest existing ancestor directory.
     * For example, with /data existing but /data/out not, /data/out/report.xls reports that the
     * path beyond /data is invalid. If /data/out did exist, it would report whether /data/out is
     * writable, that is, whether the file could be created.
     */
    public static String getPermissionsMessage(File fileRequested){
    	if(fileRequested==null){
    		return "No file was specified\n";
    	}
    	File file = fileRequested.getAbsoluteFile();
    	String message= "File: "+ file.getAbsolutePath() + File.pathSeparator + file.getName() +"\n";
    	if(file.exists()){
    		message+="Exists: true\n";
			if(file.isDirectory()){
				message+="The path is for a directory, not a file";
			}
			else{
				message+="Read: " + file.canRead() + "\n";
				message+= "Write: " + file.canWrite() + "\n";
			}
    	}
    	else{
    		message+="Exists: false\n";
    		File parent = file.getParentFile();
    		// Once the path is made absolute, only a root path has no parent.
    		if(parent == null){
    			message+="No path found\n";
    		}
    		else{
    			File validPath = getValidPath(file);
    			// When the nearest existing directory is the file's own parent, only that
    			// directory's write permission decides whether the file can be created.
    			if(parent.equals(validPath)){
    				message+="Create: " + parent.canWrite();
    			}
    			else{
    				if(validPath == null){
    					message+="None of the path is valid\n";
    				}
    				else{
    					message+="The path beyond '" + validPath.getAbsolutePath() +"' is invalid, or inaccessible"; 
    				}
    			}
    		}
    	}
    	return message;
    }

    
    /**
     * Climbs upward from the file's parent and returns the nearest ancestor that is an existing
     * directory, or null if it passes the root without finding one.
     */
    private static File getValidPath(File file) {
    	if(file==null){
    		return null;
    	}
    	File parent =file;
    	File oldParent;
    	do{
    		oldParent=parent;
    		parent =oldParent.getParentFile();
    	}while(parent !=null && !parent.isDirectory() && parent !=oldParent);
    	return parent;
	}

}
