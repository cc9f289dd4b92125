/*
 * Runs as a command-line tool in two passes. trimAce streams the contigs, trims each one and
 * writes the new ace. rewriteAgp then reads the old AGP and writes a new one, applying the
 * per-contig trims that trimAce returns. That map, keyed by old contig id, is the only data the
 * passes share, so the AGP must name the same contigs as the ace. Trimmed contigs stay in memory
 * until all have been read, because the ace header needs the final contig and read counts before
 * any contig is written.
 */
package org.veltelix.elvira.viral.nextgen;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.veltelix.common.command.CommandLineOptionBuilder;
import org.veltelix.common.command.CommandLineUtils;
import org.veltelix.glk.elvira.nextgen.NextGenUtil;
import org.veltelix.glk.elvira.nextgen.trim.NonElviraContigEndTrimmer;
import org.veltelix.jillion.assembly.AssemblyUtil;
import org.veltelix.jillion.assembly.ace.AceAssembledRead;
import org.veltelix.jillion.assembly.ace.AceContig;
import org.veltelix.jillion.assembly.ace.AceContigBuilder;
import org.veltelix.jillion.assembly.ace.AceFileDataStoreBuilder;
import org.veltelix.jillion.assembly.ace.AceFileUtil;
import org.veltelix.jillion.assembly.ace.HighLowAceContigPhdDatastore;
import org.veltelix.jillion.assembly.util.coverage.CoverageMapFactory;
import org.veltelix.jillion.core.Range;
import org.veltelix.jillion.core.datastore.DataStoreException;
import org.veltelix.jillion.core.datastore.DataStoreProviderHint;
import org.veltelix.jillion.core.io.IOUtil;
import org.veltelix.jillion.core.residue.nt.NucleotideSequence;
import org.veltelix.jillion.core.util.iter.StreamingIterator;

/**
 * Trims the poorly supported ends of each contig of a next-gen ace file: coming in from each
 * end, a contig starts (ends) at the first coverage region with reads in both directions from at
 * least two clones, or deeper than 30 reads, or holding a surrogate read (see
 * {@link NonElviraContigEndTrimmer}). Reads are cut to the kept part and renamed contigs get the
 * kept reference coordinates ({@code <segment>_<first>_<last>}); contigs with nothing kept are
 * dropped. The AGP of the ace is rewritten to match: trimmed-off stretches become gaps.
 */
public class NextGenClosureAceContigTrimmer {

    private static final int MIN_END_CLONE_COVERAGE = 2;
    private static final int MIN_BIDIRECTIONAL_COVERAGE = 1;
    private static final int MAX_COVERAGE_TO_CONSIDER = 30;

    /** What happened to a contig: its new id and the ungapped bases cut from each end. */
    private static final class Trim {
        private final String newId;
        /**
         * left and right count ungapped bases, so they can be applied directly to AGP coordinates,
         * which contain no gaps.
         */
        private final long left;
        private final long right;

        Trim(String newId, long left, long right) {
            this.newId = newId;
            this.left = left;
            this.right = right;
        }
    }

    public static void main(String[] args) throws IOException, TrimmerException, ParseException {
        Options options = new Options();
        options.addOption(new CommandLineOptionBuilder("ace", "path to the ace file to trim (required)")
                .isRequired(true)
                .build());
        options.addOption(new CommandLineOptionBuilder("out", "path to the trimmed ace file to write (required)")
                .isRequired(true)
                .build());
        options.addOption(new CommandLineOptionBuilder("in_agp", "path to the AGP of the input ace (required)")
                .isRequired(true)
                .build());
        options.addOption(new CommandLineOptionBuilder("out_agp", "path to the AGP to write for the trimmed ace (required)")
                .isRequired(true)
                .build());
        options.addOption(CommandLineUtils.createHelpOption());
        // Help is checked on the raw arguments before parsing, so -help works without the required
        // options.
        if (CommandLineUtils.helpRequested(args)) {
            new HelpFormatter().printHelp("nextGenClosureAceContigTrimmer -ace <ace> -out <ace> -in_agp <agp> -out_agp <agp>",
                    "trim poorly supported contig ends of a next-gen ace file", options, "");
            return;
        }
        CommandLine commandLine = CommandLineUtils.parseCommandLine(options, args);
        File aceFile = new File(commandLine.getOptionValue("ace"));
        try {
            // The ace is written before the AGP is read, so a bad AGP still leaves a finished
            // output ace.
            Map<String, Trim> trims = trimAce(aceFile, new File(commandLine.getOptionValue("out")));
            rewriteAgp(new File(commandLine.getOptionValue("in_agp")), new File(commandLine.getOptionValue("out_agp")), trims);
        } catch (DataStoreException e) {
            throw new TrimmerException("could not trim " + aceFile, e);
        }
    }

    /** Writes the trimmed ace; returns the trim of each contig (absent = dropped). */
    private static Map<String, Trim> trimAce(File aceFile, File outFile) throws IOException, DataStoreException {
        // One trimmer serves all contigs: initializeContig runs before each contig's reads, and
        // clear runs after them so that coverage does not carry over.
        NonElviraContigEndTrimmer<AceAssembledRead, AceContig> trimmer = new NonElviraContigEndTrimmer<AceAssembledRead, AceContig>(
                MIN_END_CLONE_COVERAGE, MIN_BIDIRECTIONAL_COVERAGE, MAX_COVERAGE_TO_CONSIDER, true);
        Map<String, Trim> trims = new HashMap<String, Trim>();
        // Insertion-ordered, so contigs are written in input order. The value is the old id, which
        // is needed later to look up read data in the input ace.
        Map<AceContig, String> trimmedContigs = new LinkedHashMap<AceContig, String>();
        long numberOfReads = 0;
        StreamingIterator<AceContig> contigs = new AceFileDataStoreBuilder(aceFile)
                .hint(DataStoreProviderHint.OPTIMIZE_ITERATION)
                .build()
                .iterator();
        try {
            while (contigs.hasNext()) {
                AceContig contig = contigs.next();
                trimmer.initializeContig(contig, CoverageMapFactory.createGappedCoverageMapFromContig(contig));
                Range keep = null;
                StreamingIterator<AceAssembledRead> reads = contig.getReadIterator();
                try {
                    while (reads.hasNext()) {
                        AceAssembledRead read = reads.next();
                        // Each read is offered its full gapped length; the trimmer returns the
                        // part to keep, in read coordinates.
                        Range trimmed = trimmer.trimRead(read, Range.ofLength(read.getGappedLength()));
                        if (trimmed.isEmpty()) {
                            continue;
                        }
                        // Shifted into gapped consensus coordinates: a read starting at 100 with
                        // kept part 5..40 covers 105..140.
                        long begin = read.getGappedStartOffset() + trimmed.getBegin();
                        long end = read.getGappedStartOffset() + trimmed.getEnd();
                        // keep grows to span all kept read parts, from the smallest begin to the
                        // largest end, including any space between them. For example, 105..140 and
                        // 200..260 give 105..260.
                        keep = keep == null ? Range.of(begin, end)
                                : Range.of(Math.min(begin, keep.getBegin()), Math.max(end, keep.getEnd()));
                    }
                } finally {
                    IOUtil.closeAndIgnoreErrors(reads);
                }
                trimmer.clear();
                if (keep == null) {
                    // A contig in which no read keeps any bases gets no entry in trims and is not
                    // written.
                    continue;
                }
                NucleotideSequence consensus = contig.getConsensusSequence();
                AceContig trimmedContig = contig;
                // The contig is rebuilt only when something is cut at either end. A keep that
                // spans the whole gapped consensus leaves both the contig and its id unchanged.
                if (keep.getBegin() > 0 || keep.getEnd() < consensus.getLength() - 1) {
                    Range ungappedKeep = AssemblyUtil.toUngappedRange(consensus, keep);
                    // Splitting on the single keep range gives one builder that covers just that
                    // range, with the reads cut to it.
                    AceContigBuilder builder = new AceContigBuilder(contig).split(Collections.singleton(keep)).get(keep);
                    builder.setContigId(NextGenUtil.updateContigIdCoordinates(contig.getId(), ungappedKeep));
                    trimmedContig = builder.build();
                    // left counts the ungapped bases cut before the kept range and right those cut
                    // after it. An ungapped length of 1000 kept at 50..899 gives left 50 and right
                    // 1000-1-899 = 100.
                    trims.put(contig.getId(), new Trim(trimmedContig.getId(), ungappedKeep.getBegin(),
                            consensus.getUngappedLength() - 1 - ungappedKeep.getEnd()));
                } else {
                    // An untrimmed contig still gets an entry, with zero trims, so that its AGP
                    // line is kept.
                    trims.put(contig.getId(), new Trim(contig.getId(), 0, 0));
                }
                trimmedContigs.put(trimmedContig, contig.getId());
                numberOfReads += trimmedContig.getNumberOfReads();
            }
        } finally {
            IOUtil.closeAndIgnoreErrors(contigs);
        }
        OutputStream out = new BufferedOutputStream(new FileOutputStream(outFile));
        try {
            AceFileUtil.writeAceFileHeader(trimmedContigs.size(), numberOfReads, out);
            for (Map.Entry<AceContig, String> entry : trimmedContigs.entrySet()) {
                // Read data is taken from the input ace under the old contig id, which the map
                // kept, since the written contig may carry a new id.
                AceFileUtil.writeAceContig(entry.getKey(), HighLowAceContigPhdDatastore.create(aceFile, entry.getValue()), out);
            }
        } finally {
            IOUtil.closeAndIgnoreErrors(out);
        }
        return trims;
    }

    /**
     * Keeps each object's length. Trimmed contigs shrink, dropped contigs go, and the gaps are
     * written anew between the remaining contigs (and before/after them).
     */
    private static void rewriteAgp(File inAgp, File outAgp, Map<String, Trim> trims) throws IOException {
        // For each AGP object, in first-seen order, the kept W components as begin, end, new id
        // and orientation.
        Map<String, List<String[]>> components = new LinkedHashMap<String, List<String[]>>();
        // The largest end seen on any of the object's lines, gap lines included, is taken as the
        // object's length.
        Map<String, Long> objectLengths = new HashMap<String, Long>();
        for (String line : CommandLineUtils.getLinesFromFile(inAgp)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split("\t");
            String object = fields[0];
            if (!components.containsKey(object)) {
                components.put(object, new ArrayList<String[]>());
                objectLengths.put(object, 0L);
            }
            objectLengths.put(object, Math.max(objectLengths.get(object), Long.parseLong(fields[2])));
            // Only W lines name contigs. N lines count toward the length but are written anew
            // rather than copied.
            if (!"W".equals(fields[4])) {
                continue;
            }
            Trim trim = trims.get(fields[5]);
            if (trim == null) {
                // A component whose contig was dropped, or which is not in the ace, is left out,
                // so its span becomes gap.
                continue;
            }
            boolean minus = "-".equals(fields[8]);
            // On the minus strand the contig's left end lies at the object's high end, so the cuts
            // swap sides. An object span of 1..1000 with left 50 and right 100 gives 51..900 on
            // plus and 101..950 on minus.
            long begin = Long.parseLong(fields[1]) + (minus ? trim.right : trim.left);
            long end = Long.parseLong(fields[2]) - (minus ? trim.left : trim.right);
            components.get(object).add(new String[]{Long.toString(begin), Long.toString(end), trim.newId, fields[8]});
        }
        PrintWriter writer = new PrintWriter(outAgp, "UTF-8");
        try {
            for (Map.Entry<String, List<String[]>> entry : components.entrySet()) {
                String object = entry.getKey();
                // position is the last object base written so far. Part numbers restart at 1 for
                // every object and count gaps and components alike.
                long position = 0;
                int part = 0;
                for (String[] component : entry.getValue()) {
                    long begin = Long.parseLong(component[0]);
                    long end = Long.parseLong(component[1]);
                    // A gap fills any space between the last written base and this component: with
                    // position 0 and begin 51 it covers 1..50, length 50. This relies on each
                    // object's W lines coming in ascending order.
                    if (begin > position + 1) {
                        writer.printf("%s\t%d\t%d\t%d\tN\t%d\tfragment\tyes\t%n", object, position + 1, begin - 1, ++part, begin - 1 - position);
                    }
                    // Component coordinates are written from 1 to the new span length, with the
                    // original orientation carried over.
                    writer.printf("%s\t%d\t%d\t%d\tW\t%s\t1\t%d\t%s%n", object, begin, end, ++part, component[2], end - begin + 1, component[3]);
                    position = end;
                }
                long length = objectLengths.get(object);
                // A trailing gap runs to the original object length, so every object keeps its
                // length. An object whose W lines were all dropped is written as a single gap over
                // its whole length.
                if (position < length) {
                    writer.printf("%s\t%d\t%d\t%d\tN\t%d\tfragment\tyes\t%n", object, position + 1, length, ++part, length - position);
                }
            }
        } finally {
            writer.close();
        }
    }
}
