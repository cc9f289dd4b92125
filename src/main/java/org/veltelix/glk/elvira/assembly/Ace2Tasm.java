/*
 * Converts every contig of an ace file into a TASM file, giving each contig a fresh assembly id.
 * The main method reads the command-line options, opens the output stream and passes an anonymous
 * visitor to AceFileParser. The parser then calls the visitor for each contig, and the visitor
 * adapts the contig and appends it to the stream it shares with main. The visitor closes that
 * stream when the file ends or on the first failure, so main never closes it.
 */
package org.veltelix.glk.elvira.assembly;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.veltelix.common.command.CommandLineOptionBuilder;
import org.veltelix.common.command.CommandLineUtils;
import org.veltelix.commonx.uid.EuidUidFacade;
import org.veltelix.commonx.uid.UidFacade;
import org.veltelix.glk.elvira.nextgen.NextGenUtil;
import org.veltelix.jillion.assembly.Contig;
import org.veltelix.jillion.assembly.ace.AbstractAceFileVisitorContigBuilder;
import org.veltelix.jillion.assembly.ace.AceContig;
import org.veltelix.jillion.assembly.ace.AceContigBuilder;
import org.veltelix.jillion.assembly.ace.AceFileParser;
import org.veltelix.jillion.assembly.tasm.TasmContigAdapter;
import org.veltelix.jillion.assembly.tasm.TasmFileWriter;
import org.veltelix.jillion.core.io.IOUtil;
import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;

public class Ace2Tasm {

    /**
     * Help is checked before the options are parsed. Only after parsing is the output file opened,
     * and only then is the ace file read.
     */
    public static void main(String[] args) throws IOException {
        Options options = new Options();

        // The ace path can be given as -a or --ace.
        options.addOption(new CommandLineOptionBuilder("a", "path to ace to convert")
                .longName("ace")
                .isRequired(true)
                .build());
        options.addOption(new CommandLineOptionBuilder("o", "path to output file")
                .isRequired(true)
                .build());

        // This flag only changes how the segment name is taken from each contig id.
        options.addOption(new CommandLineOptionBuilder("mixed", "is this sample a mixed infection? (with a,b etc at the end of the segment name)")
                .isFlag(true)
                .build());
        options.addOption(CommandLineUtils.createHelpOption());
        options.addOption(new CommandLineOptionBuilder("sample_id", "sample id of this sample")
                .isRequired(true)
                .build());

        // The edit time and user are captured once, so every contig written in one run has the
        // same edit info.
        final DateTime dateTime = new DateTime(DateTimeUtils.currentTimeMillis());
        final String user = System.getProperty("user.name");

        // The raw args are checked before parsing, so a help request works even when the required
        // options are missing; the exit stops the program before parsing would fail.
        if(CommandLineUtils.helpRequested(args)){
            printHelp(options);
            System.exit(0);
        }

        try {
            CommandLine commandLine = CommandLineUtils.parseCommandLine(options, args);
            // The stream is opened before the ace file is read and is owned by the visitor from
            // here on.
            final OutputStream tasmOut = new FileOutputStream(new File(commandLine.getOptionValue("o")));
            final String sampleId= commandLine.getOptionValue("sample_id");
            final boolean isMixed = commandLine.hasOption("mixed");
            UidFacade uidService= new EuidUidFacade();

            // The parser calls visitContig with a builder for each contig in the ace file, and
            // calls visitEndOfFile once after the last one.
            AbstractAceFileVisitorContigBuilder visitor = new AbstractAceFileVisitorContigBuilder(){
                // This flag records whether a contig has been written yet, so a separator goes
                // only between contigs.
                boolean firstContig=true;
                @Override
                protected void visitContig(AceContigBuilder contigBuilder) {

                    try {
                        AceContig contig = contigBuilder.build();
                        String consedId = contig.getId();
                        // Every contig gets the same method tag and the edit info captured at
                        // startup.
                        TasmContigAdapter.Builder tasmBuilder = new TasmContigAdapter.Builder((Contig) contig)
                                .withMethod("clc_ref_asm+cas2consed")
                                .withEditInfo(user, dateTime.toDate());
                        // The mixed flag decides how the trailing part of the consed id is treated
                        // when the segment name is taken from it.
                        String segment = NextGenUtil.getSegmentNameFrom(consedId, isMixed);
                        // The sample id and the segment are joined by a hyphen: sample "S7" with
                        // segment "seg4" gives the comment "S7-seg4", and "seg4" also becomes the
                        // common name.
                        String comment = String.format("%s-%s", sampleId, segment);
                        tasmBuilder.withComment(comment)
                                .withCommonName(segment);
                        // One new id is fetched for each contig and written as a decimal string to
                        // both the assemble id and the Celera Assembler contig id.
                        String caContigId = Long.valueOf(uidService.getUniqueId()).toString();
                        tasmBuilder.withAssembleId(caContigId);
                        tasmBuilder.withCeleraAssemblerContigId(caContigId);
                        // With three contigs, the first is written without a separator and the
                        // second and third each get one before them, so the file holds two
                        // separators.
                        if(firstContig){
                            firstContig = false;
                        }else{
                            TasmFileWriter.writeContigSeparator(tasmOut);
                        }
                        TasmFileWriter.write(tasmBuilder.build(), tasmOut);
                        firstContig=false;
                    } catch (Exception e) {
                        IOUtil.closeAndIgnoreErrors(tasmOut);
                        throw new IllegalStateException("tasm writer error", e);
                    }
                }

                @Override
                public synchronized void visitEndOfFile() {
                    // The parent's end-of-file handling runs first, and the stream is closed only
                    // after it.
                    super.visitEndOfFile();
                    IOUtil.closeAndIgnoreErrors(tasmOut);
                }
            };
            // This call drives the whole conversion, since every write happens inside the visitor
            // callbacks.
            AceFileParser.parse(new File(commandLine.getOptionValue("a")),visitor);

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private static void printHelp(Options options) {
        HelpFormatter formatter = new HelpFormatter();
        formatter.printHelp("ace2Tasm -a <ace file> -o <output tasm file> -sample_id <sample id> [OPTIONS]",
                "convert the contigs of an ace file into a tasm file with new asmbl ids.",
                options, "");
    }
}
