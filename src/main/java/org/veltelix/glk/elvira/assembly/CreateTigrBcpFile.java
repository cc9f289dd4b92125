/*
 * Writes one tab-separated BCP record for each read in an ace file. Each record mixes data from
 * the ace with basecall qualities and positions looked up in a project database. The main method
 * parses the ace path, the output path and the database login options, then opens the output
 * stream and a Hibernate session. An anonymous visitor writes to both as AceFileParser calls it
 * for each read. The stream and the session are closed only after parsing finishes, because the
 * visitor uses them until the last read.
 */
package org.veltelix.glk.elvira.assembly;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.hibernate.Session;
import org.veltelix.common.command.CommandLineOptionBuilder;
import org.veltelix.common.command.CommandLineUtils;
import org.veltelix.commonx.auth.tigr.ProjectDbAuthorizer;
import org.veltelix.commonx.auth.tigr.ProjectDbAuthorizerUtils;
import org.veltelix.glk.Basecalls;
import org.veltelix.glk.GlkSequence;
import org.veltelix.glk.elvira.ElviraGLKSessionBuilder;
import org.veltelix.glk.encoders.DefaultPositionsEncoder;
import org.veltelix.glk.encoders.DefaultQualitiesEncoder;
import org.veltelix.glk.encoders.PositionsEncoder;
import org.veltelix.glk.encoders.QualitiesEncoder;
import org.veltelix.glk.helpers.GLKHelper;
import org.veltelix.glk.helpers.HibernateGLKHelper;
import org.veltelix.jillion.assembly.ace.AbstractAceFileVisitorContigBuilder;
import org.veltelix.jillion.assembly.ace.AceContigBuilder;
import org.veltelix.jillion.assembly.ace.AceFileParser;
import org.veltelix.jillion.assembly.ace.PhdInfo;
import org.veltelix.jillion.core.Direction;
import org.veltelix.jillion.core.Range;
import org.veltelix.jillion.core.residue.nt.NucleotideSequence;
import org.veltelix.jillion.core.residue.nt.NucleotideSequenceBuilder;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class CreateTigrBcpFile {
    /**
     * The pattern prints month/day/two-digit year, then hour on a 12-hour clock, minutes, seconds
     * and an AM/PM marker.
     */
    private static final DateTimeFormatter EDIT_DATE_FORMATTER = DateTimeFormat.forPattern("MM/dd/yy hh:mm:ss aa");

    public static void main(String[] args) throws ParseException, IOException {
        Options options = new Options();
        options.addOption(new CommandLineOptionBuilder("a", "path to ace to convert")
                .longName("ace")
                .isRequired(true)
                .build());
        options.addOption(new CommandLineOptionBuilder("o", "path to output file")
                .isRequired(true)
                .build());

        // The edit date is formatted once, so every record in the file carries the same timestamp.
        Date date = new Date();
        String formattedEditDate = EDIT_DATE_FORMATTER.print(date.getTime());
        // The login options are added before parsing, so they are read and checked together with
        // -a and -o.
        ProjectDbAuthorizerUtils.addProjectDbLoginOptionsTo(options, true);
        CommandLine commandLine = CommandLineUtils.parseCommandLine(options, args);

        File aceFile = new File(commandLine.getOptionValue("a"));

        // The credentials build the session, and the session backs the helper that the visitor
        // queries for each read.
        ProjectDbAuthorizer auth = ProjectDbAuthorizerUtils.getProjectDbAuthorizerFrom(commandLine);
        FileOutputStream out = new FileOutputStream(commandLine.getOptionValue("o"));
        Session session = new ElviraGLKSessionBuilder(auth).build();
        GLKHelper helper = new HibernateGLKHelper(session);
        AbstractAceFileVisitorContigBuilder visitor = new AbstractAceFileVisitorContigBuilder(){

            // One encoder of each kind serves all the reads.
            PositionsEncoder tigrPositionsEncoder = new DefaultPositionsEncoder();
            QualitiesEncoder tigrQualityEncoder = new DefaultQualitiesEncoder();

            // Nothing is done for each contig; records are written only for each read, in
            // visitAceRead.
            @Override
            protected void visitContig(AceContigBuilder contig) {
            }

            // Called once for each read, this method writes one line that ends in a newline.
            @Override
            protected void visitAceRead(String seqname, NucleotideSequence validBasecalls, int offset, Direction dir, Range validRange, PhdInfo phdInfo, int ungappedFullLength) {
                // The sequence starts from the current read's full-length basecalls, taken from
                // the parent visitor's state, with gaps removed.
                NucleotideSequenceBuilder ungappedFullLengthSequenceBuilder = new NucleotideSequenceBuilder(getCurrentFullLengthBasecalls())
                        .ungap();
                // Reverse reads are reverse-complemented, so they are written in the opposite
                // orientation to how the ace places them.
                if(dir == Direction.REVERSE){
                    ungappedFullLengthSequenceBuilder.reverseComplement();
                }

                // Qualities and positions come from the database's current basecalls for the read
                // name, not from the ace file.
                GlkSequence glkSequence = helper.getSequence(seqname);
                Basecalls currentBasecalls = glkSequence.getCurrentBasecalls();
                // Each line has 16 tab-separated fields: name, the valid range's begin and end
                // three times, 1, the ungapped full length, 0, 0, the sequence, encoded qualities,
                // encoded positions, the edit date and 0. A residue-based range 5..400 on a
                // 420-base read starts as "name\t5\t400\t5\t400\t5\t400\t1\t420\t0\t0\t".
                StringBuilder bcpRecord = new StringBuilder(seqname)
                .append(String.format("\t%d\t%d\t%d\t%d\t%d\t%d\t%d\t%d\t0\t0\t",
                        validRange.getBegin(Range.CoordinateSystem.RESIDUE_BASED),
                        validRange.getEnd(Range.CoordinateSystem.RESIDUE_BASED),
                        validRange.getBegin(Range.CoordinateSystem.RESIDUE_BASED),
                        validRange.getEnd(Range.CoordinateSystem.RESIDUE_BASED),
                        validRange.getBegin(Range.CoordinateSystem.RESIDUE_BASED),
                        validRange.getEnd(Range.CoordinateSystem.RESIDUE_BASED),
                        1,
                        ungappedFullLength
                        )
                )
                .append(ungappedFullLengthSequenceBuilder.toString())
                .append("\t")
                .append(tigrQualityEncoder.encode(currentBasecalls.getQualities().getQualities()))
                .append("\t")
                .append(tigrPositionsEncoder.encode(currentBasecalls.getPositions().getPositions()))
                .append("\t")
                .append(formattedEditDate)
                .append("\t0\n");



                // The IOException is wrapped because this override declares no checked exceptions.
                try {
                    out.write(bcpRecord.toString().getBytes());
                } catch (IOException e) {
                    throw new IllegalStateException("error writing bcp file", e);
                }
            }
        };

        // Every record is written during this call, so both closes must come after it.
        AceFileParser.parse(aceFile,visitor);

        out.close();
        session.close();

    }
}
