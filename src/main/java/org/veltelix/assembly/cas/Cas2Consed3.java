/*
 * Command-line converter that runs in a fixed order. First, readCas parses the .cas file and fills
 * two shared maps: placed reads per reference number, and phd records per read id. Next,
 * buildContigs splits each reference's reads into contigs and calls their consensus. Finally, main
 * writes the ace from the contigs and phd records, the phd ball or phd files from the phd records
 * alone, and the optional AGP and pseudomolecule FASTA from the placements. Placements are ordered
 * by reference number and then by position, and the AGP and FASTA writers rely on each reference's
 * contigs arriving together and left to right.
 */
package org.veltelix.assembly.cas;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.veltelix.common.command.CommandLineOptionBuilder;
import org.veltelix.common.command.CommandLineUtils;
import org.veltelix.common.core.assembly.clc.cas.consed.AbstractAcePlacedReadCasReadVisitor;
import org.veltelix.jillion.assembly.ace.AceAssembledRead;
import org.veltelix.jillion.assembly.ace.AceContig;
import org.veltelix.jillion.assembly.ace.AceContigBuilder;
import org.veltelix.jillion.assembly.ace.AceFileUtil;
import org.veltelix.jillion.assembly.ace.consed.ConsedUtil;
import org.veltelix.jillion.assembly.clc.cas.CasInfo;
import org.veltelix.jillion.assembly.clc.cas.CasParser;
import org.veltelix.jillion.assembly.clc.cas.CasUtil;
import org.veltelix.jillion.core.Range;
import org.veltelix.jillion.core.datastore.DataStoreException;
import org.veltelix.jillion.core.datastore.DataStoreUtil;
import org.veltelix.jillion.core.io.IOUtil;
import org.veltelix.jillion.core.qual.QualitySequence;
import org.veltelix.jillion.core.residue.nt.Nucleotide;
import org.veltelix.jillion.core.residue.nt.NucleotideSequence;
import org.veltelix.jillion.core.residue.nt.NucleotideSequenceBuilder;
import org.veltelix.jillion.fasta.nt.NucleotideSequenceFastaRecordWriter;
import org.veltelix.jillion.fasta.nt.NucleotideSequenceFastaRecordWriterBuilder;
import org.veltelix.jillion.trace.fastq.FastqQualityCodec;
import org.veltelix.jillion.trace.sanger.phd.Phd;
import org.veltelix.jillion.trace.sanger.phd.PhdDataStore;

/**
 * Turns a CLC .cas read mapping into a consed folder.
 * <p>
 * Each stretch of a reference that reads cover becomes one contig, named
 * {@code <reference>_<first>_<last>} after the 1-based reference positions it covers; its
 * consensus is called from the reads. The folder gets {@code edit_dir/<prefix>.ace.1}, the reads'
 * phd records (a phd ball {@code phdball_dir/phd.ball.1}, or {@code phd_dir/<read>.phd.1} files),
 * {@code chromat_dir} (a copy of {@code -chromat_dir}, if given) and, on request, the AGP
 * {@code <prefix>.ace.1.agp} and the pseudomolecule FASTA {@code <prefix>.ace.1.pseudomolecule.fasta}
 * that place the contigs on each reference.
 * <p>
 * {@code -has_untrimmed} and {@code -preserve_edits} are accepted; reads are always written as the
 * read files hold them.
 */
public class Cas2Consed3 {

    /**
     * Used with Locale.US in writePhd, so the day and month names in TIME stay English whatever
     * the default locale.
     */
    private static final String PHD_DATE_FORMAT = "EEE MMM dd HH:mm:ss yyyy";
    /** With -use_conic, every base with at least this share of a column's bases is called. */
    private static final double CONIC_MIN_FRACTION = 0.25D;

    private final boolean useConic;
    /** Placed reads by reference number, in read order. */
    private final Map<Integer, List<AceAssembledRead>> readsByReference = new TreeMap<Integer, List<AceAssembledRead>>();
    /**
     * Phd records by read id, in first-seen order; a read id seen twice keeps its first position
     * but holds the later record.
     */
    private final Map<String, Phd> phds = new LinkedHashMap<String, Phd>();

    Cas2Consed3(boolean useConic) {
        this.useConic = useConic;
    }

    public static void main(String[] args) throws IOException, DataStoreException, ParseException {
        Options options = new Options();
        options.addOption(new CommandLineOptionBuilder("cas", "path to the .cas file (required)")
                .isRequired(true)
                .build());
        options.addOption(new CommandLineOptionBuilder("o", "path to the consed folder to make (required)")
                .isRequired(true)
                .build());
        options.addOption(new CommandLineOptionBuilder("prefix", "ace file prefix (required)")
                .isRequired(true)
                .build());
        options.addOption(new CommandLineOptionBuilder("has_untrimmed", "untrimmed read data exists (accepted, not used)")
                .isFlag(true)
                .build());
        options.addOption(new CommandLineOptionBuilder("useIllumina", "FASTQ qualities are Illumina 1.3+ (default Sanger)")
                .isFlag(true)
                .build());
        options.addOption(new CommandLineOptionBuilder("no_phdball", "write phd_dir/<read>.phd.1 files instead of a phd ball")
                .isFlag(true)
                .build());
        options.addOption(new CommandLineOptionBuilder("preserve_edits", "sanger reads were edited (accepted, not used)")
                .isFlag(true)
                .build());
        options.addOption(new CommandLineOptionBuilder("chromat_dir", "folder of original chromatograms to copy into chromat_dir")
                .build());
        options.addOption(new CommandLineOptionBuilder("use_conic", "call ambiguity codes in the consensus instead of the most frequent base")
                .isFlag(true)
                .build());
        options.addOption(new CommandLineOptionBuilder("pseduomolecule_fasta", "write <prefix>.ace.1.pseudomolecule.fasta")
                .isFlag(true)
                .build());
        options.addOption(new CommandLineOptionBuilder("agp", "write <prefix>.ace.1.agp")
                .isFlag(true)
                .build());
        options.addOption(CommandLineUtils.createHelpOption());
        if (CommandLineUtils.helpRequested(args)) {
            new HelpFormatter().printHelp("cas2consed3 -cas <cas file> -o <consed dir> -prefix <prefix> [OPTIONS]",
                    "convert a CLC .cas mapping into a consed folder", options, "");
            return;
        }
        CommandLine commandLine = CommandLineUtils.parseCommandLine(options, args);
        File casFile = new File(commandLine.getOptionValue("cas"));
        File consedDir = new File(commandLine.getOptionValue("o"));
        String prefix = commandLine.getOptionValue("prefix");

        // The codec tells the cas reader how to decode FASTQ quality characters: -useIllumina
        // picks ILLUMINA, otherwise SANGER.
        CasInfo casInfo = CasUtil.createCasInfoBuilder(casFile)
                .fastQQualityCodec(commandLine.hasOption("useIllumina") ? FastqQualityCodec.ILLUMINA : FastqQualityCodec.SANGER)
                .build();
        Cas2Consed3 converter = new Cas2Consed3(commandLine.hasOption("use_conic"));
        // Must run before buildContigs and every writer, because they only read the maps it fills.
        converter.readCas(casFile, casInfo);

        List<Placement> placements = converter.buildContigs(casInfo);
        File editDir = ConsedUtil.getEditDirFor(consedDir);
        IOUtil.mkdirs(editDir);
        String aceName = prefix + ".ace.1";
        converter.writeAce(new File(editDir, aceName), placements);
        // writePhdFiles makes phd_dir itself, while the phd ball's folder is made here.
        if (commandLine.hasOption("no_phdball")) {
            converter.writePhdFiles(new File(consedDir, "phd_dir"));
        } else {
            File phdBallDir = new File(consedDir, "phdball_dir");
            IOUtil.mkdirs(phdBallDir);
            converter.writePhdBall(new File(phdBallDir, "phd.ball.1"));
        }
        // chromat_dir is always made, and stays empty when -chromat_dir is not given.
        File chromatDir = new File(consedDir, "chromat_dir");
        IOUtil.mkdirs(chromatDir);
        if (commandLine.hasOption("chromat_dir")) {
            copyFiles(new File(commandLine.getOptionValue("chromat_dir")), chromatDir);
        }
        if (commandLine.hasOption("agp")) {
            writeAgp(new File(consedDir, aceName + ".agp"), placements);
        }
        if (commandLine.hasOption("pseduomolecule_fasta")) {
            writePseudomolecules(new File(consedDir, aceName + ".pseudomolecule.fasta"), placements);
        }
    }

    private void readCas(File casFile, CasInfo casInfo) throws IOException {
        // Each time the visitor calls visitMatch, the read is appended to its reference's list in
        // call order, and its phd is remembered by id for the ace and phd writers.
        CasParser.parseCas(casFile, new AbstractAcePlacedReadCasReadVisitor(casInfo) {
            @Override
            protected void visitMatch(AceAssembledRead acePlacedRead, Phd phd, int casReferenceId) {
                List<AceAssembledRead> reads = readsByReference.get(casReferenceId);
                if (reads == null) {
                    reads = new ArrayList<AceAssembledRead>();
                    readsByReference.put(casReferenceId, reads);
                }
                reads.add(acePlacedRead);
                phds.put(phd.getId(), phd);
            }
        });
    }

    /** A contig and where it lies on its reference. */
    private static final class Placement {
        private final String referenceId;
        /**
         * Ungapped, 0-based reference offsets of the contig's first and last gapped columns; the
         * AGP and FASTA gap sizes come from these.
         */
        private final Range ungappedReferenceRange;
        private final AceContig contig;

        Placement(String referenceId, Range ungappedReferenceRange, AceContig contig) {
            this.referenceId = referenceId;
            this.ungappedReferenceRange = ungappedReferenceRange;
            this.contig = contig;
        }
    }

    /** One contig per covered stretch of each reference, in reference order. */
    private List<Placement> buildContigs(CasInfo casInfo) {
        List<Placement> placements = new ArrayList<Placement>();
        // readsByReference is a TreeMap, so references are visited by ascending number and each
        // reference's placements are added together.
        for (Map.Entry<Integer, List<AceAssembledRead>> entry : readsByReference.entrySet()) {
            int referenceNumber = entry.getKey();
            String referenceId = casInfo.getReferenceIdLookup().getLookupIdFor(referenceNumber);
            // The reference is fetched with its number as a list index. All read offsets below are
            // columns of this gapped sequence, so a read reaching past its end would index outside
            // counts.
            NucleotideSequence gappedReference = casInfo.getOrderedGappedReferenceList().get(referenceNumber);
            int length = (int) gappedReference.getLength();
            // counts[column][A, C, G, T, gap]
            int[][] counts = new int[length][5];
            for (AceAssembledRead read : entry.getValue()) {
                int column = (int) read.getGappedStartOffset();
                // Every symbol of the gapped read advances the column. Symbols other than A, C, G,
                // T and gap get index -1 and are not counted, but they still take up their column.
                for (Nucleotide n : read.getNucleotideSequence()) {
                    int index = indexOf(n);
                    if (index >= 0) {
                        counts[column][index]++;
                    }
                    column++;
                }
            }
            int[] coveredUntil = new int[length];
            // -1 marks a column where no read starts; any other column holds the farthest gapped
            // end of the reads starting there.
            Arrays.fill(coveredUntil, -1);
            for (AceAssembledRead read : entry.getValue()) {
                int start = (int) read.getGappedStartOffset();
                coveredUntil[start] = Math.max(coveredUntil[start], (int) read.getGappedEndOffset());
            }
            // Scans left to right. Each pass either skips a column where no read starts, or emits
            // one contig and jumps past its end.
            int column = 0;
            while (column < length) {
                if (coveredUntil[column] < 0) {
                    column++;
                    continue;
                }
                int end = coveredUntil[column];
                // Grows end through every read that starts inside the range or right after it, and
                // re-tests the bound as end grows. Reads at 0..9 and 10..19 form one contig 0..19,
                // because at i=10 the test i<=end+1 holds. Reads at 0..9 and 11..19 give two
                // contigs, since no read starts at column 10.
                for (int i = column; i <= end + 1 && i < length; i++) {
                    end = Math.max(end, coveredUntil[i]);
                }
                Range gappedRange = Range.of(column, end);
                // Contig bounds become ungapped reference offsets, and the id uses them 1-based:
                // ungapped 0..99 on reference chr1 gives chr1_1_100.
                Range ungappedRange = Range.of(gappedReference.getUngappedOffsetFor(column), gappedReference.getUngappedOffsetFor(end));
                String contigId = String.format("%s_%d_%d", referenceId, ungappedRange.getBegin() + 1, ungappedRange.getEnd() + 1);
                AceContigBuilder builder = new AceContigBuilder(contigId, callConsensus(counts, gappedReference, gappedRange));
                // end already covers the farthest end of every read starting from column, so a
                // read starting before column ends before it. Offsets are relative to the contig's
                // first column: a read at gapped 105 in a contig starting at 100 gets offset 5.
                for (AceAssembledRead read : entry.getValue()) {
                    if (gappedRange.intersects(read.asRange())) {
                        builder.addRead(read.getId(), read.getNucleotideSequence(), (int) (read.getGappedStartOffset() - column),
                                read.getDirection(), read.getReadInfo().getValidRange(), read.getDefaultPhdInfo(),
                                read.getReadInfo().getUngappedFullLength());
                    }
                }
                placements.add(new Placement(referenceId, ungappedRange, builder.build()));
                // No read starts at end+1, since the loop above checked it and would have absorbed
                // such a read, so the next pass skips it.
                column = end + 1;
            }
        }
        return placements;
    }

    /**
     * Slots of the counts array. Ambiguity codes and any other symbol return -1, so they are
     * skipped.
     */
    private static int indexOf(Nucleotide n) {
        switch (n) {
            case Adenine:
                return 0;
            case Cytosine:
                return 1;
            case Guanine:
                return 2;
            case Thymine:
                return 3;
            case Gap:
                return 4;
            default:
                return -1;
        }
    }

    /**
     * The order must match indexOf's slots 0 to 3, because callConsensus turns a slot back into a
     * base through this array.
     */
    private static final Nucleotide[] BASES = {Nucleotide.Adenine, Nucleotide.Cytosine, Nucleotide.Guanine, Nucleotide.Thymine};

    /**
     * A gap where gaps outnumber every base; otherwise the most frequent base (the reference base
     * on a tie, else the first of A, C, G, T), or with -use_conic the ambiguity code of all bases
     * with at least a quarter of the column's bases. A column without any read symbol takes the
     * reference symbol.
     */
    private NucleotideSequence callConsensus(int[][] counts, NucleotideSequence gappedReference, Range gappedRange) {
        StringBuilder consensus = new StringBuilder();
        // Walks only this contig's columns, although counts holds the whole reference.
        for (int i = (int) gappedRange.getBegin(); i <= gappedRange.getEnd(); i++) {
            int[] c = counts[i];
            // Gap counts are left out of bases, so the conic share is a share of base calls only.
            int bases = c[0] + c[1] + c[2] + c[3];
            int best = -1;
            for (int b = 0; b < 4; b++) {
                // best is the first slot with the top count. It moves to a later tied slot only
                // when that slot is the reference base: with A=3 and G=3, reference G picks G,
                // while reference A keeps A.
                if (best < 0 || c[b] > c[best] || (c[b] == c[best] && BASES[b] == gappedReference.get(i))) {
                    best = b;
                }
            }
            // Gaps must strictly outnumber the top base: A=2 with three gaps calls a gap, but A=3
            // with three gaps calls A. A column with only gaps also ends here, since its top base
            // count is 0.
            if (c[4] > c[best]) {
                consensus.append('-');
            } else if (bases == 0) {
                consensus.append(gappedReference.get(i));
            } else if (useConic) {
                Set<Nucleotide> called = EnumSet.noneOf(Nucleotide.class);
                for (int b = 0; b < 4; b++) {
                    // With A=6 and G=2 the bar is 2 of 8, so A and G are both called; with A=7 and
                    // G=1 only A is.
                    if (c[b] >= CONIC_MIN_FRACTION * bases) {
                        called.add(BASES[b]);
                    }
                }
                consensus.append(ambiguityFor(called));
            } else {
                consensus.append(BASES[best]);
            }
        }
        // Symbols are appended as text and parsed back by NucleotideSequenceBuilder.
        return new NucleotideSequenceBuilder(consensus.toString()).build();
    }

    private static Nucleotide ambiguityFor(Set<Nucleotide> bases) {
        // Returns the first non-gap value, in enum order, whose base set equals the called set by
        // content, or Unknown if none does.
        for (Nucleotide n : Nucleotide.values()) {
            if (!n.isGap() && n.getBasesFor().equals(bases)) {
                return n;
            }
        }
        return Nucleotide.Unknown;
    }

    private void writeAce(File aceFile, List<Placement> placements) throws IOException, DataStoreException {
        // The header needs the contig and read totals before any contig is written, hence this
        // first pass.
        long numberOfReads = 0;
        for (Placement placement : placements) {
            numberOfReads += placement.contig.getNumberOfReads();
        }
        // writeAceContig looks up each read's phd in this store, which is built over the phds map.
        PhdDataStore phdDataStore = DataStoreUtil.adapt(PhdDataStore.class, phds);
        OutputStream out = new BufferedOutputStream(new FileOutputStream(aceFile));
        try {
            AceFileUtil.writeAceFileHeader(placements.size(), numberOfReads, out);
            for (Placement placement : placements) {
                AceFileUtil.writeAceContig(placement.contig, phdDataStore, out);
            }
        } finally {
            IOUtil.closeAndIgnoreErrors(out);
        }
    }

    private void writePhdBall(File phdBall) throws IOException {
        PrintWriter writer = new PrintWriter(phdBall, "UTF-8");
        try {
            // One timestamp for the whole ball, so every record's TIME matches. Records follow
            // phds order, in a file that is created or truncated.
            Date date = new Date();
            for (Phd phd : phds.values()) {
                writePhd(writer, phd, date);
            }
        } finally {
            writer.close();
        }
    }

    private void writePhdFiles(File phdDir) throws IOException {
        IOUtil.mkdirs(phdDir);
        // Shared timestamp, as in writePhdBall; an existing file of the same name is overwritten.
        Date date = new Date();
        for (Phd phd : phds.values()) {
            PrintWriter writer = new PrintWriter(new File(phdDir, phd.getId() + ".phd.1"), "UTF-8");
            try {
                writePhd(writer, phd, date);
            } finally {
                writer.close();
            }
        }
    }

    private static void writePhd(PrintWriter writer, Phd phd, Date date) {
        NucleotideSequence bases = phd.getNucleotideSequence();
        QualitySequence qualities = phd.getQualitySequence();
        writer.printf("BEGIN_SEQUENCE %s%n%nBEGIN_COMMENT%n%n", phd.getId());
        writer.printf("CHROMAT_FILE: %s%n", phd.getId());
        writer.printf("QUALITY_LEVELS: 99%n");
        writer.printf("TIME: %s%n", new SimpleDateFormat(PHD_DATE_FORMAT, Locale.US).format(date));
        // The last trace index is the length minus 1, or 0 for an empty read: 3 bases give 2.
        writer.printf("TRACE_ARRAY_MIN_INDEX: 0%nTRACE_ARRAY_MAX_INDEX: %d%n", bases.getLength() > 0 ? bases.getLength() - 1 : 0);
        writer.printf("%nEND_COMMENT%n%nBEGIN_DNA%n");
        for (int i = 0; i < bases.getLength(); i++) {
            // Each line holds the base in lower case, its quality, and its own index as the trace
            // position, so the quality sequence must be at least as long as the bases.
            writer.printf("%s %d %d%n", bases.get(i).toString().toLowerCase(Locale.US), qualities.get(i), i);
        }
        writer.printf("END_DNA%n%nEND_SEQUENCE%n%n");
    }

    private static void copyFiles(File fromDir, File toDir) throws IOException {
        // listFiles returns null when the source is not a readable directory, and then nothing is
        // copied.
        File[] files = fromDir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Only regular files are copied. Subfolders are not descended into, and same-named
            // files in the target are overwritten.
            if (!file.isFile()) {
                continue;
            }
            InputStream in = new FileInputStream(file);
            OutputStream out = new FileOutputStream(new File(toDir, file.getName()));
            try {
                IOUtil.copy(in, out);
            } finally {
                IOUtil.closeAndIgnoreErrors(in, out);
            }
        }
    }

    /**
     * One object per reference: its contigs (ungapped consensus) in reference order, with the
     * uncovered reference stretches between them as gaps of the same length.
     */
    private static void writeAgp(File agpFile, List<Placement> placements) throws IOException {
        PrintWriter writer = new PrintWriter(agpFile, "UTF-8");
        try {
            // object is the reference being written. A new reference restarts the object
            // coordinates and part numbers with no leading gap, so each object begins at its first
            // contig.
            String object = null;
            long objectEnd = 0;
            long previousReferenceEnd = 0;
            int part = 0;
            for (Placement placement : placements) {
                if (!placement.referenceId.equals(object)) {
                    object = placement.referenceId;
                    objectEnd = 0;
                    part = 0;
                } else {
                    // The gap is the number of uncovered ungapped reference positions between two
                    // contigs. A contig ending at 99 and the next starting at 150 leave 150-99-1 =
                    // 50 positions, written as object positions 101..150 when the first consensus
                    // is 100 long.
                    long gap = placement.ungappedReferenceRange.getBegin() - previousReferenceEnd - 1;
                    writer.printf("%s\t%d\t%d\t%d\tN\t%d\tfragment\tyes\t%n", object, objectEnd + 1, objectEnd + gap, ++part, gap);
                    objectEnd += gap;
                }
                // Component lengths come from the ungapped consensus, which can differ from the
                // reference span, so object coordinates follow the consensus while gap sizes
                // follow the reference.
                long length = placement.contig.getConsensusSequence().getUngappedLength();
                // Each contig is used whole, from 1 to its length, on the + strand.
                writer.printf("%s\t%d\t%d\t%d\tW\t%s\t1\t%d\t+%n", object, objectEnd + 1, objectEnd + length, ++part,
                        placement.contig.getId(), length);
                objectEnd += length;
                previousReferenceEnd = placement.ungappedReferenceRange.getEnd();
            }
        } finally {
            writer.close();
        }
    }

    /** The sequences the AGP describes: contig consensus joined by runs of N. */
    private static void writePseudomolecules(File fastaFile, List<Placement> placements) throws IOException {
        // Keyed by reference id in first-seen order, with one FASTA record each.
        Map<String, StringBuilder> pseudomolecules = new LinkedHashMap<String, StringBuilder>();
        // Only read when a reference already has a sequence. Placements of one reference arrive
        // together, so it then holds the end of that reference's previous contig.
        long previousReferenceEnd = 0;
        for (Placement placement : placements) {
            StringBuilder sequence = pseudomolecules.get(placement.referenceId);
            if (sequence == null) {
                sequence = new StringBuilder();
                pseudomolecules.put(placement.referenceId, sequence);
            } else {
                // Adds begin minus previousEnd minus 1 Ns, the same count as the AGP gap:
                // positions 100..149 in the 99/150 example, 50 Ns.
                for (long i = previousReferenceEnd + 1; i < placement.ungappedReferenceRange.getBegin(); i++) {
                    sequence.append('N');
                }
            }
            sequence.append(new NucleotideSequenceBuilder(placement.contig.getConsensusSequence()).ungap().toString());
            previousReferenceEnd = placement.ungappedReferenceRange.getEnd();
        }
        NucleotideSequenceFastaRecordWriter writer = new NucleotideSequenceFastaRecordWriterBuilder(fastaFile).build();
        try {
            for (Map.Entry<String, StringBuilder> entry : pseudomolecules.entrySet()) {
                writer.write(entry.getKey(), new NucleotideSequenceBuilder(entry.getValue().toString()).build());
            }
        } finally {
            IOUtil.closeAndIgnoreErrors(writer);
        }
    }
}
