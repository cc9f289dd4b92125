/*
 * Builds a small CLC read mapping on disk for tests. Each read added through read, add or
 * unmatched appends a FASTQ record to the text buffer and, in the same call, a match record to the
 * byte buffer, so the two always list reads in the same order. writeFiles then writes the FASTA
 * reference and the FASTQ, and writeCas writes the .cas file: a fixed prefix, a length-prefixed
 * header and the buffered match records. Each instance is private and used once: write or
 * writeReads creates it, adds reads, then flushes it.
 */
package org.veltelix.assembly.cas;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a small CLC mapping for tests: reference.fasta (one reference "seg1"), reads.fastq and a
 * .cas file that places the reads. 10 forward reads start at 5,7,..,23 and 10 reverse reads at
 * 7,9,..,25 (40 bases each); 3 of each direction carry a different base at {@link #VARIANT_OFFSET}.
 * One read has a 2-base insertion, one a deletion, one unaligned ends, and one matches nowhere.
 */
public final class CasTestFiles {

    /**
     * 81 bases long. writeCas stores this length as a single byte, so the reference must stay
     * under 256 bases.
     */
    public static final String REFERENCE =
            "ACGTTGCATGCCATGACTGATCGATCGGCTAGCTAGGATCCGATTACAGGCATGCAAGCTTGGCACTGGCCGTCGTTTTAC";
    /** 0-based reference offset of the planted variant. */
    public static final int VARIANT_OFFSET = 30;
    /**
     * The reference base at VARIANT_OFFSET is A, so reads carrying the variant differ from the
     * reference at that column.
     */
    public static final char VARIANT_BASE = 'T';

    /**
     * One match record per read, in the order the reads were added. It is written unchanged after
     * the .cas header.
     */
    private final ByteArrayOutputStream readRecords = new ByteArrayOutputStream();
    private final StringBuilder fastq = new StringBuilder();
    /**
     * Counts every addRecord call, unmatched reads included, and is stored as the read count in
     * the .cas prefix.
     */
    private int numberOfReads;

    private CasTestFiles() {
    }

    public static void write(File dir, String casFileName) throws IOException {
        dir.mkdirs();
        CasTestFiles files = new CasTestFiles();
        for (int i = 0; i < 10; i++) {
            // i < 3 plants the variant in f0..f2 and r0..r2. For example, f0 covers offsets 5..44,
            // so the variant sits at index 30 - 5 = 25 of its bases.
            files.read("f" + i, 5 + 2 * i, 40, i < 3, false);
            files.read("r" + i, 7 + 2 * i, 40, i < 3, true);
        }
        // The read is reference 20..34 plus GG plus 35..49: 32 bases, of which 30 are aligned from
        // offset 20.
        String left = REFERENCE.substring(20, 35);
        String right = REFERENCE.substring(35, 50);
        files.add("ins1", left + "GG" + right, 20, false, "M15", "I2", "M15");
        // Reference base 40 is left out: 20 matched bases (20..39), one deleted, then 9 (41..49).
        files.add("del1", REFERENCE.substring(20, 40) + REFERENCE.substring(41, 50), 20, false, "M20", "D1", "M9");
        // Three and two extra bases wrap reference 10..39; the alignment marks them as I3 and I2
        // around M30.
        files.add("clip1", "TTT" + REFERENCE.substring(10, 40) + "AA", 10, false, "I3", "M30", "I2");
        // This read is only in the FASTQ; its .cas record is the single 0 byte written by
        // unmatched.
        files.unmatched("nomatch", "GGGGGGGGGGCCCCCCCCCC");
        files.writeFiles(dir, casFileName);
    }

    /** The same reference with forward reads of the given length at the given 0-based starts. */
    public static void writeReads(File dir, String casFileName, int length, int... starts) throws IOException {
        dir.mkdirs();
        CasTestFiles files = new CasTestFiles();
        for (int start : starts) {
            // Each start must satisfy start + length <= 81, or substring throws. Repeated starts
            // give repeated read ids.
            files.read("read" + start, start, length, false, false);
        }
        files.writeFiles(dir, casFileName);
    }

    /**
     * Must run once, after all reads are added. The .cas header refers to reference.fasta and
     * reads.fastq by these exact names.
     */
    private void writeFiles(File dir, String casFileName) throws IOException {
        PrintWriter fasta = new PrintWriter(new File(dir, "reference.fasta"), "UTF-8");
        fasta.print(">seg1\n" + REFERENCE + "\n");
        fasta.close();
        PrintWriter reads = new PrintWriter(new File(dir, "reads.fastq"), "UTF-8");
        reads.print(fastq);
        reads.close();
        writeCas(new File(dir, casFileName));
    }

    private void read(String id, int start, int length, boolean variant, boolean reverse) {
        // The variant index VARIANT_OFFSET - start must fall in 0..length-1, or setCharAt throws.
        StringBuilder bases = new StringBuilder(REFERENCE.substring(start, start + length));
        if (variant) {
            bases.setCharAt(VARIANT_OFFSET - start, VARIANT_BASE);
        }
        String aligned = bases.toString();
        // Reverse reads are stored reverse-complemented in the FASTQ, but their match record keeps
        // the reference-strand start and sets the direction byte to 1.
        addRecord(id, reverse ? reverseComplement(aligned) : aligned);
        match(start, reverse, "M" + length);
    }

    private void add(String id, String bases, int start, boolean reverse, String... alignment) {
        addRecord(id, bases);
        match(start, reverse, alignment);
    }

    private void unmatched(String id, String bases) {
        addRecord(id, bases);
        readRecords.write(0);
    }

    private void addRecord(String id, String bases) {
        numberOfReads++;
        // One quality character 'I' per base, so the quality line is always as long as the bases.
        StringBuilder qualities = new StringBuilder();
        for (int i = 0; i < bases.length(); i++) {
            qualities.append('I');
        }
        fastq.append('@').append(id).append('\n').append(bases).append("\n+\n").append(qualities).append('\n');
    }

    /** Flags, alignment bytes, contig number and direction, start, score. */
    private void match(int start, boolean reverse, String... alignment) {
        List<Integer> bytes = new ArrayList<Integer>();
        for (String region : alignment) {
            int length = Integer.parseInt(region.substring(1));
            char type = region.charAt(0);
            if (type == 'M') {
                bytes.add(length - 1);
            } else {
                for (int i = 0; i < length; i++) {
                    bytes.add(type == 'I' ? 0xFF : 0xFE);
                }
            }
        }
        // A leading 1 marks a matched read; unmatched writes a lone 0 instead.
        readRecords.write(1);
        // The count of alignment bytes is one byte, so an alignment must encode to fewer than 256
        // bytes.
        readRecords.write(bytes.size());
        for (int b : bytes) {
            readRecords.write(b);
        }
        readRecords.write(reverse ? 1 : 0);
        writeLong(readRecords, start, 8);
        readRecords.write(0);
    }

    private void writeCas(File casFile) throws IOException {
        // The header is buffered first because its size is needed for the offset written before
        // it.
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        writeString(header, "test");
        writeString(header, "1.0");
        writeString(header, "");
        header.write(1);
        writeString(header, "reference.fasta");
        header.write(1);
        writeString(header, "reads.fastq");
        header.write(5);
        for (int i = 0; i < 25 + 4; i++) {
            writeLong(header, 1, 2);
        }
        header.write(0);
        // ByteArrayOutputStream.write keeps only the low 8 bits, so a reference of 256 or more
        // bases would be stored wrongly here.
        header.write(REFERENCE.length());
        header.write(0);

        OutputStream out = new FileOutputStream(casFile);
        out.write(new byte[]{'C', 'L', 'C', (byte) 0x80, 0, 0, 0, 1});
        ByteArrayOutputStream numbers = new ByteArrayOutputStream();
        // The 8-byte magic, plus these 8 + 4 + 8 number bytes, plus the header give the offset of
        // the first match record. A 100-byte header puts the records at 128.
        writeLong(numbers, 8 + 8 + 4 + 8 + header.size(), 8);
        writeLong(numbers, 1, 4);
        // Includes the unmatched read, so in write this is 20 + 3 + 1 = 24.
        writeLong(numbers, numberOfReads, 8);
        numbers.writeTo(out);
        header.writeTo(out);
        readRecords.writeTo(out);
        out.close();
    }

    /**
     * The length prefix is one byte, so strings of 256 or more UTF-8 bytes would get a wrong
     * length.
     */
    private static void writeString(ByteArrayOutputStream out, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        out.write(bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    /**
     * Little-endian, low byte first. For example, 300 in 2 bytes is written as 0x2C, 0x01.
     */
    private static void writeLong(ByteArrayOutputStream out, long value, int numberOfBytes) {
        for (int i = 0; i < numberOfBytes; i++) {
            out.write((int) (value >> (8 * i)) & 0xFF);
        }
    }

    /**
     * Reverses and complements, so "AAC" becomes "GTT". Any character outside ACGT gives index -1,
     * and charAt then throws.
     */
    public static String reverseComplement(String bases) {
        StringBuilder sb = new StringBuilder();
        for (int i = bases.length() - 1; i >= 0; i--) {
            sb.append("TGCA".charAt("ACGT".indexOf(bases.charAt(i))));
        }
        return sb.toString();
    }
}
