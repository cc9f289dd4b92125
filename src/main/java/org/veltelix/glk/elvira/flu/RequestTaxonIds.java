/*
 * Lists influenza samples that still need a taxon ID, then either emails the list or prints it.
 * Tuples read from a file are grouped by project. For each project a new database session is
 * opened, and each tuple's sample extent is looked up. Each sample then passes through a chain of
 * checks that reports the first problem found. Samples that pass every check add a "blinded
 * number:species code" line under a project header. One body is built across all projects, and
 * nothing is sent or printed when it stays empty.
 */
package org.veltelix.glk.elvira.flu;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.mail.MessagingException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.hibernate.Session;
import org.veltelix.common.command.CommandLineOptionBuilder;
import org.veltelix.common.command.CommandLineUtils;
import org.veltelix.commonx.auth.tigr.DefaultProjectDbAuthorizer;
import org.veltelix.commonx.auth.tigr.ProjectDbAuthorizer;
import org.veltelix.commonx.net.EmailBuilder;
import org.veltelix.commonx.net.JCVIEmailBuilder;
import org.veltelix.glk.Extent;
import org.veltelix.glk.ExtentAttributeType;
import org.veltelix.glk.ExtentType;
import org.veltelix.glk.elvira.ElviraGLKSessionBuilder;
import org.veltelix.glk.elvira.ElviraUtil;
import org.veltelix.glk.elvira.ExtentTypeName;
import org.veltelix.glk.elvira.nextgen.ElviraTuple;
import org.veltelix.glk.elvira.nextgen.NextGenUtil;
import org.veltelix.glk.helpers.GLKHelper;
import org.veltelix.glk.helpers.HibernateGLKHelper;

public class RequestTaxonIds {

    /**
     * This subject is used when the -s option is absent.
     */
    private static final String DEFAULT_SUBJECT = "Example Institute Influenza Samples Needing Taxon IDs";

    public static void main(String[] args) throws FileNotFoundException, IOException, MessagingException {
        Options options = new Options();
        options.addOption(CommandLineUtils.createHelpOption());
        options.addOption(new CommandLineOptionBuilder("t", "path to tuple file")
                .longName("tuples")
                .isRequired(true)
                .build());

        OptionGroup mailGroup = new OptionGroup();
        mailGroup.setRequired(true);
        mailGroup.addOption(new CommandLineOptionBuilder("to", "email addresses to send email to")
                .build());
        mailGroup.addOption(new CommandLineOptionBuilder("no_mail", "do not send e-mail; print to screen instead")
                .isFlag(true)
                .build());
        options.addOptionGroup(mailGroup);
        options.addOption(new CommandLineOptionBuilder("cc", "email addresses to CC email to")
                .build());
        options.addOption(new CommandLineOptionBuilder("bcc", "email addresses to BCC email to")
                .build());
        options.addOption(new CommandLineOptionBuilder("s", String.format("subject of email (DEFAULT : '%s'", DEFAULT_SUBJECT))
                .longName("subject")
                .build());
        StringBuilder bodyText = new StringBuilder();
        // Help is checked before parsing because parsing would fail when the required tuple file
        // and mail group are missing.
        if (CommandLineUtils.helpRequested(args)) {
            printHelp(options);
            System.exit(0);
        }
        try {
            CommandLine commandLine = CommandLineUtils.parseCommandLine(options, args);

            // The tuples are keyed by project name, and each project is handled with its own
            // session.
            Map<String, List<ElviraTuple>> tuplesByProject = NextGenUtil.parseElviraTupleFileMap(
                    new File(commandLine.getOptionValue("t"))
            );
            for (Map.Entry<String, List<ElviraTuple>> entry : tuplesByProject.entrySet()) {
                String project = entry.getKey();
                // The authorizer is built from the project name alone, and a new session and
                // helper are opened for each project.
                ProjectDbAuthorizer auth = new DefaultProjectDbAuthorizer.Builder(project)
                        .build();
                Session session = new ElviraGLKSessionBuilder(auth).build();
                GLKHelper helper = new HibernateGLKHelper(session);
                // The attribute and extent types are looked up again in each project's session,
                // not shared across projects.
                ExtentAttributeType taxonIdType = helper.getExtentAttributeType("taxon_id");
                ExtentAttributeType blindedNumberType = helper.getExtentAttributeType("blinded_number");
                ExtentAttributeType speciesCodeType = helper.getExtentAttributeType("species_code");
                ExtentAttributeType subtypeType = helper.getExtentAttributeType("subtype");
                ExtentAttributeType typeType = helper.getExtentAttributeType("type");

                List<Extent> requests = new ArrayList<Extent>();
                ExtentType sampleType = helper.getExtentType(ExtentTypeName.SAMPLE);
                for (ElviraTuple tuple : entry.getValue()) {
                    Extent sampleExtent = helper.getExtent(sampleType, tuple.getSampleId());
                    // The checks run in order, and a sample stops at the first one that matches.
                    // So a sample gets at most one message and is requested only if it passes them
                    // all.
                    if (helper.isDeprecated(sampleExtent)) {
                        System.err.printf("sample %s is deprecated%n", sampleExtent);
                    } else if (hasNonEmptyAttribute(sampleExtent, taxonIdType)) {
                        System.err.printf("sample %s already has taxon id='%s'%n", sampleExtent, sampleExtent.getAttribute(taxonIdType).getValue());
                    } else if (missingAttribute(sampleExtent, speciesCodeType)) {
                        System.err.printf("sample %s does not have a species_code!%n", sampleExtent);
                    } else if (missingAttribute(sampleExtent, blindedNumberType)) {
                        System.err.printf("sample %s does not have a blinded_number!%n", sampleExtent);
                    } else if (missingAttribute(sampleExtent, typeType)) {
                        System.err.printf("sample %s does not have a type!%n", sampleExtent);
                    } else if (!sampleExtent.getAttribute(typeType).getValue().equalsIgnoreCase("B")
                                && missingAttribute(sampleExtent, subtypeType)) {
                        System.err.printf("sample %s does not have a subtype!%n", sampleExtent);
                    } else {
                        requests.add(sampleExtent);

                    }
                }
                // A project header is written only when the project has at least one sample to
                // request.
                if (!requests.isEmpty()) {
                    bodyText.append(String.format("[Project: %s]%n", project));
                    for (Extent extent : requests) {
                        // Both values are trimmed, and each line is followed by an empty line. For
                        // example, blinded number " 42 " and species code "ABC" give "42:ABC".
                        bodyText.append(String.format("%s:%s%n%n",
                                extent.getAttribute(blindedNumberType).getValue().trim(),
                                extent.getAttribute(speciesCodeType).getValue().trim())
                        );
                    }
                }
            }


            // An empty body means no sample needed a taxon ID, so nothing is printed or sent.
            if (bodyText.length() > 0) {
                if (commandLine.hasOption("no_mail")) {
                    System.out.println(bodyText.toString());
                } else {
                    EmailBuilder emailBuilder = new JCVIEmailBuilder(ElviraUtil.GLK_EMAIL_SERVICE_ACCOUNT, "no-reply@mailer.example")
                            .message(bodyText.toString())
                            .addRecipients(commandLine.getOptionValue("to").split(","));

                    String subject;
                    if (commandLine.hasOption("s")) {
                        subject = commandLine.getOptionValue("s");
                    } else {
                        subject = DEFAULT_SUBJECT;
                    }
                    emailBuilder.subject(subject);
                    // The CC and BCC lists are optional and are split on commas in the same way.
                    if (commandLine.hasOption("cc")) {
                        emailBuilder.addCCRecipients(commandLine.getOptionValue("cc").split(","));
                    }
                    if (commandLine.hasOption("bcc")) {
                        emailBuilder.addBCCRecipients(commandLine.getOptionValue("bcc").split(","));
                    }

                    emailBuilder.send();
                }
            }
        } catch (ParseException e) {
            // After a parse failure, the stack trace and usage are printed and main simply
            // returns.
            e.printStackTrace();
            printHelp(options);
        }

    }

    private static void printHelp(Options options) {
        HelpFormatter formatter = new HelpFormatter();
        formatter.printHelp("RequestTaxonIds -t <tuple_file> [OPTIONS]",
                "sends an email to the given addresses informing them" +
                        "of which samples need taxon ids",
                options,
                "Created by Alex Sample");
    }

    /**
     * An attribute counts as missing when it is absent or its value is blank after trimming.
     */
    private static boolean missingAttribute(Extent extent, ExtentAttributeType attribute) {
        return !hasNonEmptyAttribute(extent, attribute);
    }

    private static boolean hasNonEmptyAttribute(Extent extent, ExtentAttributeType attribute) {
        // Both tests are needed: hasAttribute guards the getAttribute call, and the trim makes an
        // all-whitespace value count as empty.
        return extent.hasAttribute(attribute) && !extent.getAttribute(attribute).getValue().trim().isEmpty();
    }
}
