package org.veltelix.glk.elvira;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.hibernate.Session;
import org.veltelix.common.command.CommandLineOptionBuilder;
import org.veltelix.common.command.CommandLineUtils;
import org.veltelix.common.io.fileServer.DirectoryFileServer;
import org.veltelix.common.io.fileServer.ReadWriteFileServer;
import org.veltelix.commonx.auth.JCVIAuthorizer;
import org.veltelix.commonx.auth.JCVIAuthorizerUtils;
import org.veltelix.commonx.auth.tigr.DefaultProjectDbAuthorizer;
import org.veltelix.commonx.io.fileServer.FtpFileServer;
import org.veltelix.glk.elvira.report.sample.ExcelSampleReportWriter;
import org.veltelix.glk.elvira.report.sample.SampleReportWriter;
import org.veltelix.glk.elvira.report.sample.TSVSampleReportWriter;
import org.veltelix.glk.elvira.report.sample.internal.InternalSampleReport;
import org.veltelix.glk.elvira.report.sample.summary.ElviraSampleSummaryReport;
import org.veltelix.glk.helpers.GLKHelper;
import org.veltelix.glk.helpers.HibernateGLKHelper;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Builds one xls and one csv summary of sample metadata covering every listed project, then
 * uploads both files to an FTP server.
 */
public class FTPElviraSampleSummaryReport {
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormat.forPattern("yyyy-MM-dd");
    private final String server;
    private final List<String> projects;
    private final List<String> attributes;

    private final ReadWriteFileServer fileServer;

    private File excelFile, csvFile;
    private boolean ranReport=false;


    public FTPElviraSampleSummaryReport(String server, List<String> projects,
            List<String> attributes, ReadWriteFileServer fileServer) {
        this.server = server;
        this.projects = projects;
        this.attributes = attributes;
        this.fileServer = fileServer;
    }


    /**
     * Runs at most once per instance: after a full pass, later calls do nothing. It is
     * synchronized so that concurrent callers cannot create the output files twice.
     */
    public synchronized void generateReport() throws IOException {
        if(!ranReport){
            // Both files are created once, before the loop, so every project's reporter is built
            // over the same two File objects.
            excelFile = fileServer.createNewFile("summary.xls");
            csvFile = fileServer.createNewFile("summary.csv");


            for(String project : projects){
                // Each project gets its own session, because the authorizer is built from that
                // project name plus the shared server.
                Session session = new ElviraGLKSessionBuilder(
                        new DefaultProjectDbAuthorizer.Builder(project)
                                    .server(server)
                                .build()
                )
                .build();

                GLKHelper helper = new HibernateGLKHelper(session);
                ElviraSampleSummaryReport sampleReporter = createSampleSummaryReport(attributes,
                        helper, excelFile, csvFile);
                sampleReporter.open();
                // Each project's rows go into a section named after the project.
                sampleReporter.nextSection(project);
                InternalSampleReport.writeInternalSampleReport(helper, sampleReporter);
                sampleReporter.close();
            }
            // This is set only after every project has finished. If any project throws, it stays
            // false, and a later call creates the files again.
            ranReport=true;
        }
    }

    /**
     * Precondition: generateReport has completed. Each file is uploaded twice: once under a dated
     * name such as "<prefix>.<yyyy-MM-dd>.csv", and once under a fixed name, "<prefix>.csv", that
     * is the same for every run.
     */
    public synchronized void loadToFTPServer(String ftpServer, String ftpDir, String filePrefix, JCVIAuthorizer ftpAuth) throws IOException {
        if(!ranReport){
            throw new IllegalStateException("must have created reports before ftp'ing!!");
        }

        // The date comes from the current time in the JVM default zone, formatted as yyyy-MM-dd.
        String datePrefix = DATE_FORMAT.print(new DateTime());

        FtpFileServer ftpFileServer = new FtpFileServer(ftpServer, ftpAuth.getUsername(), ftpAuth.getPassword());
        ftpFileServer.putFile(String.format("%s/%s.%s.csv", ftpDir,filePrefix,datePrefix), csvFile);
        ftpFileServer.putFile(String.format("%s/%s.csv", ftpDir,filePrefix), csvFile);
        ftpFileServer.putFile(String.format("%s/%s.%s.xls", ftpDir,filePrefix,datePrefix), excelFile);
        ftpFileServer.putFile(String.format("%s/%s.xls", ftpDir,filePrefix), excelFile);

        // Closes the caller's authorizer, so it cannot be reused after this call.
        ftpAuth.close();
        ftpFileServer.close();
    }

    public File getExcelFile() {
        return excelFile;
    }

    public File getCsvFile() {
        return csvFile;
    }

    private ElviraSampleSummaryReport createSampleSummaryReport(
            List<String> attributes, GLKHelper helper, File excelFile, File csvFile)
            throws FileNotFoundException {
        ElviraSampleSummaryReport sampleReporter = new ElviraSampleSummaryReport(helper, attributes,
        		Arrays.<SampleReportWriter>asList(new ExcelSampleReportWriter(excelFile), new TSVSampleReportWriter(csvFile, true)));
        return sampleReporter;
    }


    /**
     * All options except help are required. -S is the database server, and -D is a comma-separated
     * list of project databases.
     */
    public static void main(String[] args) throws IOException {
        Options options = new Options();
        options.addOption(new CommandLineOptionBuilder("filePrefix", "the prefix all the output files should get named")
                .isRequired(true)
                .build()
        );
        options.addOption(new CommandLineOptionBuilder("ftpServer", "the ftp server to upload the files to")
                .isRequired(true)
                .build()
        );
        options.addOption(new CommandLineOptionBuilder("ftpDir", "the path to the directory on the ftp server to upload the file to")
                .isRequired(true)
                .build()
        );
        options.addOption(new CommandLineOptionBuilder("ftpPassfile", "the path to the password file containing credentials to log int othe ftp server")
                .isRequired(true)
                .build()
        );
        options.addOption(new CommandLineOptionBuilder("attributes", "comma separated list of attributes to put in output files")
                .isRequired(true)
                .build()
        );
        options.addOption(CommandLineUtils.createHelpOption());
        options.addOption(new CommandLineOptionBuilder("S", "data base server to connect to")
        .isRequired(true).build());
        options.addOption(new CommandLineOptionBuilder("D", "comma separated list of project dbs to connect to")
           .isRequired(true).build());


        // Help is checked before parsing, so a bare help request is not rejected for missing
        // required options.
        if(CommandLineUtils.helpRequested(args)){
            printHelp(options);
            System.exit(0);
        }
        try {
            CommandLine commandLine = CommandLineUtils.parseCommandLine(options, args);

            String server = commandLine.getOptionValue("S");
            // The values are split on commas without trimming, so any spaces remain part of the
            // project and attribute names.
            List<String> projects = Arrays.asList(commandLine.getOptionValue("D").split(","));
            List<String> attributes = Arrays.asList(commandLine.getOptionValue("attributes").split(","));

            String prefix = commandLine.getOptionValue("filePrefix");

            String FTPFileServer = commandLine.getOptionValue("ftpServer");
            String ftpDir = commandLine.getOptionValue("ftpDir");
            String ftpAuthFilePath = commandLine.getOptionValue("ftpPassfile");
            JCVIAuthorizer ftpAuth = JCVIAuthorizerUtils.readPasswordFile(ftpAuthFilePath);
    	     // The reports are written into a temporary directory before upload.
    	     DirectoryFileServer.TemporaryDirectoryFileServer tmpDir = DirectoryFileServer.createTemporaryDirectoryFileServer();



            FTPElviraSampleSummaryReport report = new FTPElviraSampleSummaryReport(server, projects, attributes, tmpDir);
            report.generateReport();
            System.out.println(report.excelFile.getAbsolutePath());
            System.out.println("here");

            report.loadToFTPServer(FTPFileServer, ftpDir,prefix,ftpAuth);



        } catch (ParseException e) {
            System.err.println(e.getMessage());
            System.err.println(Arrays.toString(args));
            printHelp(options);
            System.exit(1);
        }
    }


    private static void printHelp(Options options) {
        HelpFormatter formatter = new HelpFormatter();
        formatter.printHelp("FTPElviraSampleSummaryReport", "generate spreadsheet files in both xls and csv format which contain GLK metadata information for all samples in the givne projects and upload these files to the given ftp server", options, "Created by Alex Morgan");
    }
}
