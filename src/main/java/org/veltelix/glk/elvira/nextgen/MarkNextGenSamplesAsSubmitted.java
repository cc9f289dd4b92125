/*
 * Marks samples from a tuple file as submitted in two places: the sample's GLK extent attributes
 * and its CTM reference status. main reads a comment, an optional date and a draft flag, then
 * parses the tuples grouped by project. For each project it opens its own session under a
 * project-scoped authorizer. It then looks up the attribute types and the published status once
 * and updates every sample of that project inside a single transaction. A failure rolls back that
 * project's transaction and ends the run. Projects already processed stay committed.
 */
package org.veltelix.glk.elvira.nextgen;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.veltelix.common.command.CommandLineOptionBuilder;
import org.veltelix.common.command.CommandLineUtils;
import org.veltelix.commonx.auth.tigr.DefaultProjectDbAuthorizer;
import org.veltelix.commonx.auth.tigr.ProjectDbAuthorizer;
import org.veltelix.glk.Extent;
import org.veltelix.glk.ExtentAttributeType;
import org.veltelix.glk.ExtentType;
import org.veltelix.glk.ctm.CTMElviraGLKSessionBuilder;
import org.veltelix.glk.ctm.CTMHelper;
import org.veltelix.glk.ctm.HibernateCTMHelper;
import org.veltelix.glk.ctm.Reference;
import org.veltelix.glk.ctm.ReferenceStatus;
import org.veltelix.glk.ctm.User;
import org.veltelix.glk.elvira.ElviraUtil;
import org.veltelix.glk.elvira.ExtentTypeName;
import org.veltelix.glk.helpers.GLKHelper;
import org.veltelix.glk.helpers.HibernateGLKHelper;
import org.veltelix.glk.util.ISODate;
import org.joda.time.DateTime;

public class MarkNextGenSamplesAsSubmitted {
    public static void main(String[] args) throws FileNotFoundException {
        final Options options = new Options();
        options.addOption(CommandLineUtils.createHelpOption());
        options.addOption(new CommandLineOptionBuilder("t", "path to tuple file of samples to mark as published")
                .longName("tuples")
                .isRequired(true)
                .build());
        
        options.addOption(new CommandLineOptionBuilder("comment", "ctm comment that each sample will get marked as")
                .isRequired(true)
                .build());

        // Parsed with ElviraUtil.parseDate when present; without it the current date and time are
        // used.
        options.addOption(new CommandLineOptionBuilder("date", "submission of datestamp of when these samples were submitted (if back populating), DEFAULT = current date")
                .build());
        options.addOption(new CommandLineOptionBuilder("draft", "mark these samples as being a draft submission")
                .isFlag(true)
                .build());

        
        
        if(CommandLineUtils.helpRequested(args)){
            printHelp(options);
            System.exit(0);
        }
        try {
            CommandLine commandLine = CommandLineUtils.parseCommandLine(options, args);
            
            String comment = commandLine.getOptionValue("comment");
            final DateTime dateTime;
            if(commandLine.hasOption("date")){
                dateTime = ElviraUtil.parseDate(commandLine.getOptionValue("date"));
            }else{
                dateTime = new DateTime();
            }
            boolean isDraft = commandLine.hasOption("draft");
            // The same date is stored as an ISO string on each extent and passed as a Date to the
            // CTM status update, so both records agree.
            final String  publishedDate = ISODate.forDate(dateTime.toDate());
            // Grouping by project lets each project get one session and one transaction.
            Map<String, List<ElviraTuple>> tupleMap = NextGenUtil.parseElviraTupleFileMap(new File(commandLine.getOptionValue("t")));
            
            for( Map.Entry <String, List<ElviraTuple>> entry : tupleMap.entrySet()){
                String project = entry.getKey();
                // The authorizer is scoped to this entry's project, so the session below only
                // covers that project's samples.
                ProjectDbAuthorizer auth = new DefaultProjectDbAuthorizer.Builder(ElviraUtil.GLK_ADMIN)
                                                .project(project)                        
                                                .build();
                 Session session = new CTMElviraGLKSessionBuilder(auth).build();
                 
                 GLKHelper glkHelper = new HibernateGLKHelper(session);
                 CTMHelper ctmHelper = new HibernateCTMHelper(session);
                 
                 // The CTM user matching the authorizer's login is recorded as the person making
                 // each status change.
                 User ctmUser = ctmHelper.getUser(auth.getUsername());
                 
                 // These lookups run once per project and are reused for every sample in it.
                 ExtentAttributeType submissionType = glkHelper.getExtentAttributeType("Submission");
                 ExtentAttributeType draftType = glkHelper.getExtentAttributeType("is_draft");
                 ExtentType sampleType =glkHelper.getExtentType(ExtentTypeName.SAMPLE);
                 ReferenceStatus publishedStatus = ctmHelper.getReferenceStatus("Published");
                 Transaction tx = null;
                try {
                    // All samples of one project are saved in this single transaction, so they
                    // commit or roll back together.
                    tx = session.beginTransaction();
                    for(ElviraTuple tuple : entry.getValue()){
                        String sampleId = tuple.getSampleId();
                        
                         Extent sampleExtent = glkHelper.getExtent(sampleType, sampleId);
                         // The submission attribute is set on every sample, even when its CTM
                         // status is already published.
                         sampleExtent.setAttribute(submissionType, publishedDate);
                         if(isDraft){
                             // Only added when -draft was given.
                             sampleExtent.setAttribute(draftType, "submitted as draft sample");
                         }
                         session.save(sampleExtent);
                         Reference ctmReference = ctmHelper.getReferenceFrom(sampleExtent);
                         // A reference that is already published keeps its status and history;
                         // only a warning naming the tuple goes to stderr.
                         if(!ctmReference.getStatus().equals(publishedStatus)){
                             ctmReference.updateStatus(publishedStatus, ctmUser, comment, dateTime.toDate());
                             session.save(ctmReference);
                         }else{
                             System.err.printf("ctm status for %s is already set to published%n", tuple);
                         }
                    }
                    tx.commit();
                }catch(Exception e){
                    try {
                    // tx stays null if beginTransaction itself failed, in which case there is
                    // nothing to roll back.
                    if (tx != null) {
                        tx.rollback();
                    }
                    } catch (RuntimeException rbEx) {
                        // If the rollback also fails, the original exception's stack trace is
                        // printed, and that original exception is still the one rethrown below.
                        e.printStackTrace();
                    }
                    // Rethrowing leaves the project loop, so later projects are not processed.
                    throw new RuntimeException(e);
                }
                // Reached only after this project's transaction has committed.
                session.close();
            }
            
            
        } catch (ParseException e) {
               // Bad arguments print the trace and the usage text; main then returns normally
               // without a non-zero exit.
               e.printStackTrace();
                printHelp(options);
        }
    }

    private static void printHelp(Options options) {
        HelpFormatter formatter = new HelpFormatter();
        formatter.printHelp("markNextGenSamplesAsSubmitted -tuple <tuple file>  -comment <comment> [OPTIONS]",
                "read the given next gen Elvira tuple file and mark" +
                "all samples as published in the GLK and CTM",
                options, "Created by Alex Doe");
        }
}
