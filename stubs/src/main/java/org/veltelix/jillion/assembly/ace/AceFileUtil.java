// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.assembly.ace;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.veltelix.jillion.core.Direction;
import org.veltelix.jillion.core.Range;
import org.veltelix.jillion.core.datastore.DataStoreException;
import org.veltelix.jillion.core.residue.nt.NucleotideSequence;
import org.veltelix.jillion.core.residue.nt.NucleotideSequenceBuilder;
import org.veltelix.jillion.core.util.iter.StreamingIterator;
import org.veltelix.jillion.trace.sanger.phd.Phd;
import org.veltelix.jillion.trace.sanger.phd.PhdDataStore;

/** Writes the parts of an ace file. */
public final class AceFileUtil {

    /** Date of a DS line, e.g. "Thu Mar 18 15:59:45 1999". */
    static final String PHD_DATE_FORMAT = "EEE MMM dd HH:mm:ss yyyy";
    /** Date of a tag, e.g. "020613:144524". */
    static final String TAG_DATE_FORMAT = "yyMMdd:HHmmss";

    private static final int BASES_PER_LINE = 50;
    /** Consensus quality written for each consensus base (the contig keeps no qualities). */
    private static final int CONSENSUS_QUALITY = 99;

    private AceFileUtil() {
    }

    public static void writeAceFileHeader(int numberOfContigs, long numberOfReads, OutputStream out) throws IOException {
        write(out, String.format("AS %d %d\n\n", numberOfContigs, numberOfReads));
    }

    /**
     * Writes the CO block of a contig and its reads. The full bases of each read (outside its
     * valid range too) come from the phd of that read; a read with no phd is written as its
     * valid bases only.
     */
    public static void writeAceContig(AceContig contig, PhdDataStore phdDataStore, OutputStream out) throws IOException, DataStoreException {
        NucleotideSequence consensus = contig.getConsensusSequence();
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("CO %s %d %d 0 %s\n", contig.getId(), consensus.getLength(), contig.getNumberOfReads(),
                contig.isComplemented() ? "C" : "U"));
        appendBases(sb, consensus.toString());
        sb.append("\nBQ\n");
        long ungappedLength = consensus.getUngappedLength();
        for (long i = 0; i < ungappedLength; i++) {
            sb.append(' ').append(CONSENSUS_QUALITY);
            if ((i + 1) % BASES_PER_LINE == 0 || i == ungappedLength - 1) {
                sb.append("\n");
            }
        }
        sb.append("\n");

        StringBuilder readBlocks = new StringBuilder();
        StreamingIterator<AceAssembledRead> iter = contig.getReadIterator();
        try {
            while (iter.hasNext()) {
                AceAssembledRead read = iter.next();
                appendRead(sb, readBlocks, read, phdDataStore.get(read.getId()));
            }
        } finally {
            iter.close();
        }
        sb.append("\n");
        sb.append(readBlocks);
        write(out, sb.toString());
    }

    private static void appendRead(StringBuilder afLines, StringBuilder readBlocks, AceAssembledRead read, Phd phd) {
        String valid = read.getNucleotideSequence().toString();
        String before = "";
        String after = "";
        if (phd != null) {
            NucleotideSequenceBuilder full = new NucleotideSequenceBuilder(phd.getNucleotideSequence()).ungap();
            Range validRange = read.getReadInfo().getValidRange();
            long length = full.getLength();
            if (read.getDirection() == Direction.REVERSE) {
                full.reverseComplement();
                validRange = Range.of(length - 1 - validRange.getEnd(), length - 1 - validRange.getBegin());
            }
            String fullBases = full.toString();
            before = fullBases.substring(0, (int) validRange.getBegin());
            after = fullBases.substring((int) validRange.getEnd() + 1);
        }
        String bases = before + valid + after;
        long paddedStart = read.getGappedStartOffset() - before.length() + 1;
        afLines.append(String.format("AF %s %s %d\n", read.getId(), read.getDirection() == Direction.REVERSE ? "C" : "U", paddedStart));

        readBlocks.append(String.format("RD %s %d 0 0\n", read.getId(), bases.length()));
        appendBases(readBlocks, bases);
        int clipLeft = before.length() + 1;
        int clipRight = before.length() + valid.length();
        readBlocks.append(String.format("\nQA %d %d %d %d\n", clipLeft, clipRight, clipLeft, clipRight));
        PhdInfo info = read.getDefaultPhdInfo();
        String traceName = info == null || info.getTraceName() == null ? read.getId() : info.getTraceName();
        String phdName = info == null || info.getPhdName() == null ? read.getId() + ".phd.1" : info.getPhdName();
        Date date = info == null || info.getPhdDate() == null ? new Date(0) : info.getPhdDate();
        readBlocks.append(String.format("DS CHROMAT_FILE: %s PHD_FILE: %s TIME: %s\n\n", traceName, phdName, format(PHD_DATE_FORMAT, date)));
    }

    private static void appendBases(StringBuilder sb, String gappedBases) {
        String bases = gappedBases.replace('-', '*');
        for (int i = 0; i < bases.length(); i += BASES_PER_LINE) {
            sb.append(bases, i, Math.min(bases.length(), i + BASES_PER_LINE)).append("\n");
        }
    }

    public static void writeReadTag(ReadAceTag tag, OutputStream out) throws IOException {
        write(out, String.format("\nRT{\n%s\n%s %s %d %d %s%s\n}\n", tag.getId(), tag.getType(), tag.getCreator(),
                tag.getGappedRange().getBegin() + 1, tag.getGappedRange().getEnd() + 1, format(TAG_DATE_FORMAT, tag.getCreationDate()),
                tag.isTransient() ? " NoTrans" : ""));
    }

    public static void writeConsensusTag(ConsensusAceTag tag, OutputStream out) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("\nCT{\n%s %s %s %d %d %s%s\n", tag.getId(), tag.getType(), tag.getCreator(),
                tag.getGappedRange().getBegin() + 1, tag.getGappedRange().getEnd() + 1, format(TAG_DATE_FORMAT, tag.getCreationDate()),
                tag.isTransient() ? " NoTrans" : ""));
        if (tag.getData() != null) {
            sb.append(tag.getData());
            if (!tag.getData().endsWith("\n")) {
                sb.append("\n");
            }
        }
        for (String comment : tag.getComments()) {
            sb.append(String.format("COMMENT{\n%s", comment));
            if (!comment.endsWith("\n")) {
                sb.append("\n");
            }
            sb.append("C}\n");
        }
        sb.append("}\n");
        write(out, sb.toString());
    }

    public static void writeWholeAssemblyTag(WholeAssemblyAceTag tag, OutputStream out) throws IOException {
        String data = tag.getData();
        write(out, String.format("\nWA{\n%s %s %s\n%s%s}\n", tag.getType(), tag.getCreator(), format(TAG_DATE_FORMAT, tag.getCreationDate()),
                data, data.isEmpty() || data.endsWith("\n") ? "" : "\n"));
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
