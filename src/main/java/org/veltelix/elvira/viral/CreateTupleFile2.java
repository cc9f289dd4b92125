/*
 * Writes a comma-separated tuple file for a list of samples given either as integer bac ids or as
 * blinded-number strings, whichever of the two required, mutually exclusive options is present.
 * For bac ids, one session to the "giv" project database maps each id to its own project database,
 * then one session per database looks up every sample and writes its DefaultElviraTuple text. For
 * blinded numbers, five fixed project databases are searched in turn for non-deprecated samples
 * carrying a "blinded_number" attribute, and the lines found are written in input-file order. Each
 * database gets its own session, closed before the next one opens, and the output file's parent
 * directories are created before writing.
 */
package org.veltelix.elvira.viral;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.veltelix.common.command.CommandLineOptionBuilder;
import org.veltelix.common.command.CommandLineUtils;
import org.veltelix.commonx.auth.tigr.DefaultProjectDbAuthorizer;
import org.veltelix.commonx.auth.tigr.ProjectDbAuthorizer;
import org.veltelix.glk.Extent;
import org.veltelix.glk.ExtentAttributeType;
import org.veltelix.glk.ExtentType;
import org.veltelix.glk.elvira.ElviraGLKSessionBuilder;
import org.veltelix.glk.elvira.ExtentTypeName;
import org.veltelix.glk.elvira.nextgen.DefaultElviraTuple;
import org.veltelix.glk.elvira.nextgen.ElviraTuple;
import org.veltelix.glk.helpers.GLKHelper;
import org.veltelix.glk.helpers.HibernateGLKHelper;
import org.veltelix.glk.helpers.projectDb.ProjectDbHelper;
import org.veltelix.jillion.core.io.IOUtil;
import org.veltelix.jillion.core.util.MapUtil;

public class CreateTupleFile2 {

    /**
     * The -o option is always required and the option group needs exactly one of -b or
     * -blinded_numbers, so commons-cli rejects a command line that gives neither or both; parse
     * errors print the message and help, then exit with status 1.
     */
    public static void main(String[] args) throws IOException,
            HibernateException, SQLException {
        Options options = new Options();
        options.addOption(CommandLineUtils.createHelpOption());

        OptionGroup group = new OptionGroup();
        group.setRequired(true);
        group.addOption(new CommandLineOptionBuilder("b", "file of bac ids")
                .build());
        group.addOption(new CommandLineOptionBuilder("blinded_numbers",
                "file of blinded numbers").build());
        options.addOption(new CommandLineOptionBuilder("o",
                "path to file to write tuples to").isRequired(true).build());
        options.addOptionGroup(group);

        // Help is checked on the raw arguments before parsing, because parsing would fail on the
        // missing required options when only help is asked for.
        if (CommandLineUtils.helpRequested(args)) {
            printHelp(options);
            System.exit(0);
        }
        try {

            CommandLine commandLine = CommandLineUtils.parseCommandLine(
                    options, args);

            // When -b is absent the required group guarantees -blinded_numbers is present, so the
            // else branch always has a file to read.
            if (commandLine.hasOption("b")) {
                handleBacIds(commandLine);
            } else {
                handleBlindedNumbers(commandLine);
            }

        } catch (ParseException e) {
            System.err.println(e.getMessage());
            printHelp(options);
            System.exit(1);
        }

    }

    /**
     * Searches every listed project database for each blinded number and keeps at most one output
     * line per number, written only after all databases have been checked.
     */
    private static void handleBlindedNumbers(CommandLine commandLine)
            throws IOException {
        // Order matters: when a number matches a single sample in more than one database, a
        // warning is printed and the later database's line replaces the earlier one, so a match in
        // both giv and piv ends up as the piv line.
        String dbsToCheck = "swiv,giv,giv2,giv3,piv";
        List<String> blindedNumbersLeft = parseBlindedNumbersFrom(commandLine
                .getOptionValue("blinded_numbers"));

        File outputFile = new File(commandLine.getOptionValue("o"));
        IOUtil.mkdirs(outputFile.getParentFile());

        // Both maps are sized from the input count so that holding one entry per blinded number
        // does not trigger a rehash.
        int mapSize = MapUtil
                .computeMinHashMapSizeWithoutRehashing(blindedNumbersLeft
                        .size());

        Map<String, String> blindedNumberToProjectDbMap = new HashMap<String, String>(
                mapSize);
        Map<String, String> blindedNumberToOutputMap = new HashMap<String, String>(
                mapSize);

        for (String projectDb : dbsToCheck.split(",")) {

            System.out.println(projectDb + "  # left = "
                    + blindedNumbersLeft.size());
            ProjectDbAuthorizer auth = new DefaultProjectDbAuthorizer.Builder(
                    projectDb).build();

            Session session = new ElviraGLKSessionBuilder(auth).build();

            GLKHelper helper = new HibernateGLKHelper(session);
            // The attribute type is fetched once per database session, because each database has
            // its own session and helper.
            ExtentAttributeType type = helper
                    .getExtentAttributeType("blinded_number");

            for (int i = blindedNumbersLeft.size() - 1; i >= 0; i--) {
                String blindedNumber = blindedNumbersLeft.get(i);
                List<Extent> extentsWithAttribute = helper.getExtents(type,
                        blindedNumber);

                // Deprecated samples are dropped first, so a number attached to one live and
                // several deprecated samples still counts as a single match.
                List<Extent> nonDeprecatedExtents = new ArrayList<Extent>(
                        extentsWithAttribute.size());
                for (Extent sample : extentsWithAttribute) {
                    if (!helper.isDeprecated(sample)) {
                        nonDeprecatedExtents.add(sample);
                    }
                }
                if (!nonDeprecatedExtents.isEmpty()) {
                    // With more than one live sample in this database nothing is recorded for it,
                    // and any line stored from an earlier database is kept.
                    if (nonDeprecatedExtents.size() > 1) {
                        System.err
                                .printf("warning blinded_number %s has multiple non-deprecated samples in %s : %s%n",
                                        blindedNumber, projectDb,
                                        nonDeprecatedExtents);
                    } else {
                        if (blindedNumberToProjectDbMap
                                .containsKey(blindedNumber)) {
                            System.err
                                    .printf("warning blinded_number %s is attached to non-deprecated samples in multiple databases! %s, %s%n",
                                            blindedNumber,
                                            blindedNumberToProjectDbMap
                                                    .get(blindedNumber),
                                            projectDb);
                        }
                        Extent sample = nonDeprecatedExtents.get(0);
                        // The line holds the number, the database, the reference of the sample's
                        // grandparent extent and the sample's own reference, for example
                        // "BN7,giv,<grandparent ref>,<sample ref>".
                        String output = String.format("%s,%s,%s,%s",
                                blindedNumber, projectDb, sample.getParent()
                                        .getParent().getReference(), sample
                                        .getReference());
                        blindedNumberToProjectDbMap.put(blindedNumber,
                                projectDb);
                        blindedNumberToOutputMap.put(blindedNumber, output);
                    }

                }
            }
            session.close();
        }

        PrintWriter writer = new PrintWriter(outputFile);
        try {
            // Output follows the input file's order, numbers with no match are skipped, and a
            // number listed twice in the input is written twice because the map lookup repeats.
            for (String blindedNumber : blindedNumbersLeft) {
                if (blindedNumberToOutputMap.containsKey(blindedNumber)) {
                    writer.println(blindedNumberToOutputMap.get(blindedNumber));
                }
            }
        } finally {
            writer.close();
        }
    }

    /**
     * Any missing sample throws IllegalArgumentException before anything is written, because
     * tuples are collected in memory and the file is only opened after every database has been
     * searched.
     */
    private static void handleBacIds(CommandLine commandLine)
            throws HibernateException, SQLException, IOException {

        ProjectDbAuthorizer auth = new DefaultProjectDbAuthorizer.Builder(
                "giv").build();
        Session session = new ElviraGLKSessionBuilder(auth).build();

        try {

            ProjectDbHelper projectDbHelper = new ProjectDbHelper(session);

            // Sample ids are grouped by project database so that each database needs only one
            // session; the HashMap gives no fixed database order, so the output is grouped by
            // database with input order kept inside each group.
            Map<String, List<Integer>> dbMap = new HashMap<String, List<Integer>>();
            for (Integer sampleId : parseSampleIdsFrom(commandLine
                    .getOptionValue("b"))) {
                String db = projectDbHelper.getProjectDbFor(sampleId);
                if (!dbMap.containsKey(db)) {
                    dbMap.put(db, new ArrayList<Integer>());
                }
                dbMap.get(db).add(sampleId);
            }

            // The lookup session is closed before the per-database sessions are opened.
            projectDbHelper.close();
            session.close();

            List<String> tupleList = new ArrayList<String>();

            for (Map.Entry<String, List<Integer>> entry : dbMap.entrySet()) {
                String db = entry.getKey();
                // Switching the authorizer makes auth.getProject() name the current database for
                // both the tuple and the error message.
                auth = auth.switchProject(db);
                session = new ElviraGLKSessionBuilder(auth).build();
                GLKHelper helper = new HibernateGLKHelper(session);
                ExtentType sampleType = helper
                        .getExtentType(ExtentTypeName.SAMPLE);
                for (Integer bacId : entry.getValue()) {
                    // The bac id is looked up as the sample extent's reference, by its decimal
                    // string form.
                    Extent sample = helper.getExtent(sampleType,
                            bacId.toString());

                    if (sample == null) {
                        throw new IllegalArgumentException(String.format(
                                "could not find sample with bac id %s in project %s",
                                bacId, auth.getProject()));
                    }

                    ElviraTuple tuple = DefaultElviraTuple.create(
                            auth.getProject(), sample);

                    tupleList.add(tuple.toString());
                }
                session.close();
            }

            File outputFile = new File(commandLine.getOptionValue("o"));
            IOUtil.mkdirs(outputFile.getParentFile());
            PrintWriter writer = new PrintWriter(outputFile);
            for (String tuple : tupleList) {
                writer.println(tuple);
            }
            writer.close();
        } finally {
            // The session variable always holds the most recently opened session, so this closes
            // the one left open when a lookup throws partway through the loop.
            if (session.isOpen()) {
                session.close();
            }
        }

    }

    /**
     * Blank lines, after trimming, are skipped; any other line that is not a decimal integer makes
     * Integer.parseInt throw NumberFormatException.
     */
    private static List<Integer> parseSampleIdsFrom(String pathToFile)
            throws IOException {
        File file = new File(pathToFile);
        if (!file.exists()) {
            throw new IOException("file does not exist :" + pathToFile);
        }
        List<Integer> list = new ArrayList<Integer>();
        for (String untrimmedLine : CommandLineUtils.getLinesFromFile(file)) {
            String line = untrimmedLine.trim();
            if (line.isEmpty()) {
                continue;
            }

            list.add(Integer.parseInt(line));
        }
        return list;
    }

    /**
     * Reads the blinded numbers exactly as written, apart from trimming, skipping blank lines; no
     * format is checked.
     */
    private static List<String> parseBlindedNumbersFrom(String pathToFile)
            throws IOException {
        File file = new File(pathToFile);
        if (!file.exists()) {
            throw new IOException("file does not exist :" + pathToFile);
        }
        List<String> list = new ArrayList<String>();
        for (String untrimmedLine : CommandLineUtils.getLinesFromFile(file)) {
            String line = untrimmedLine.trim();
            if (line.isEmpty()) {
                continue;
            }

            list.add(line);
        }
        return list;
    }

    /**
     * Prints usage, description and footer through commons-cli's HelpFormatter.
     */
    private static void printHelp(Options options) {
        HelpFormatter formatter = new HelpFormatter();
        formatter
                .printHelp(
                        // command line syntax
                        "createTupleFile -D <db> -o <output tuple file> -b <bac id file>",
                        "read the bac id file file, and write out the equivalent tuple file",
                        // options
                        options, "Created by Sample Author");

    }
}
