/*
 * Prints a report of every reference that currently has a given queue status. main reads the
 * project, the status name and the output type from its three arguments, then opens a database
 * session for that project. It builds the helper pair over that session, fetches the references
 * with the status, and turns them into report rows. It prints the rows in the chosen format and
 * closes the session last.
 */
package org.veltelix.glk.ctm.status.reporter.queue;

import java.util.Set;

import org.hibernate.Session;
import org.veltelix.commonx.auth.tigr.DefaultProjectDbAuthorizer;
import org.veltelix.glk.ctm.CTMElviraGLKSessionBuilder;
import org.veltelix.glk.ctm.CTMHelper;
import org.veltelix.glk.ctm.GLKCTMHelper;
import org.veltelix.glk.ctm.HibernateCTMHelper;
import org.veltelix.glk.ctm.Reference;
import org.veltelix.glk.ctm.ReferenceStatus;
import org.veltelix.glk.helpers.HibernateGLKHelper;

public class StatusQueueInfo {


    private GLKCTMHelper helper;

    public StatusQueueInfo(GLKCTMHelper helper) {
        this.helper = helper;
    }



    /**
     * The queue name is looked up as a reference status, and the references in that status are
     * returned.
     */
    public Set<Reference> getReferencesFor(String queueName){
        CTMHelper ctmHelper = helper.getCtmHelper();
        ReferenceStatus queue = ctmHelper.getReferenceStatus(queueName);
        return ctmHelper.getReferencesBy(queue);

    }

    public static void main(String[] args) {
        String project = args[0];
        String queue = args[1];
        // Enum valueOf is case-sensitive: the argument must be exactly CSV or CONSOLE, or it
        // throws IllegalArgumentException. With fewer than three arguments, the array access fails
        // first.
        QueueReporterFactory.Type outputType = QueueReporterFactory.Type.valueOf(args[2]);
        Session session = new CTMElviraGLKSessionBuilder(new DefaultProjectDbAuthorizer.Builder(project).build())
                .build();
        GLKCTMHelper helper = new GLKCTMHelper(new HibernateGLKHelper(session), new HibernateCTMHelper(session));
        StatusQueueInfo statusQueueInfo = new StatusQueueInfo(helper);
        Set<Reference> references =statusQueueInfo.getReferencesFor(queue);
        QueueReportFactory reportFactory = new QueueReportFactory(helper);
        QueueReporter reporter = QueueReporterFactory.getQueueReporter(outputType);
        // The report is built and printed before the session closes, because building the rows
        // reads extents through helpers that share this session.
        reporter.report(reportFactory.createReport(references));
        session.close();

    }

}
