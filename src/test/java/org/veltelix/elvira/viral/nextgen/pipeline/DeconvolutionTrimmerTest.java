/*
 * Checks that DeconvolutionTrimmer finds a single barcode in reads and writes trim points, for a
 * fastq file and for a hand-built SFF file. Each test writes a one-record barcode fasta, runs main
 * with an output folder and reads back files named after the input file. For fastq the files also
 * carry the barcode name, and the trimmed reads are written with converted qualities. writeSff
 * builds the binary file field by field, with every section padded to 8 bytes.
 */
package org.veltelix.elvira.viral.nextgen.pipeline;

import static org.junit.Assert.assertEquals;
import static org.veltelix.assembly.cas.CasTestFiles.reverseComplement;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DeconvolutionTrimmerTest {

    /**
     * The barcode is 12 bases long, and r1 starts with it exactly.
     */
    private static final String BARCODE = "ACGGTCAGTTCA";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File writeBarcodes() throws Exception {
        File barcodes = tmp.newFile("barcodes.fasta");
        write(barcodes, ">BC01\n" + BARCODE + "\n");
        return barcodes;
    }

    @Test
    public void illuminaFastqReadsAreTrimmedPastTheBarcodeAndClamp() throws Exception {
        // r2 holds the barcode with 3 mismatches, one more than the detector allows
        File fastq = tmp.newFile("run.fastq");
        // Illumina 1.3+ qualities: 'h' is Phred 40, 'J' is Phred 10.
        write(fastq, "@r1 lane 8\n" + BARCODE + "GGGGGGTTTTAC\n+\nhhhhhhhhhhhhhhhhhhJJJJJJ\n"
                + "@r2\nTCGGTCTGTTCTTTTTTTTTTTTT\n+\nhhhhhhhhhhhhhhhhhhhhhhhh\n");
        File out = new File(tmp.getRoot(), "out");

        DeconvolutionTrimmer.main(new String[] {"-o", out.getPath(), "-b", writeBarcodes().getPath(),
                "-fastq", fastq.getPath(), "-useIllumina"});

        // The trim points line is tab-separated: read name without the "lane 8" description, then
        // the first and last kept base, 1-based.
        assertEquals("r1\t19\t24\n", read(new File(out, "run.fastq.BC01.trimpoints")).replace("\r", ""));
        // written back with Sanger (Phred+33) qualities: Phred 10 is '+'
        assertEquals("@r1 lane 8\nTTTTAC\n+\n++++++\n", read(new File(out, "run.fastq.BC01.trimmed")));
    }

    @Test
    public void sffReadsGetTrimPoints() throws Exception {
        File sff = tmp.newFile("run.sff");
        // readA is 20 bases, then the 12-base reverse complement of the barcode, then GG (34
        // bases). readB holds no barcode and gets no trim points line.
        writeSff(sff, new String[] {"readA", "readB"},
                new String[] {"TTTTACGGTCAAAAAAACCC" + reverseComplement(BARCODE) + "GG", "CCCCCCCCCCCCCCCC"});
        File out = new File(tmp.getRoot(), "out");

        DeconvolutionTrimmer.main(new String[] {"-o", out.getPath(), "-b", writeBarcodes().getPath(),
                "-sff", sff.getPath()});

        // reverse hit at 0-based 20..31, clamped by 6: bases 1..14 (residue based) are kept
        assertEquals("readA\t1\t14\n", read(new File(out, "run.sff.trimpoints")).replace("\r", ""));
    }

    /** A 454 SFF file: common header, then a read header and read data per read, all 8-byte padded. */
    private static void writeSff(File file, String[] names, String[] bases) throws Exception {
        String flowChars = "TACGTACG";
        String key = "TCAG";
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        // The fixed part of the common header is 31 bytes. With 8 flow characters and a 4-base key
        // that is 43 bytes, padded to 48.
        int headerLength = padded(31 + flowChars.length() + key.length());
        // The fields follow in the common header's order: magic number, version, index offset and
        // length (both 0, so no index), read count, header length, key length, flow count and
        // flowgram format code 1.
        out.writeInt(0x2E736666);
        out.writeInt(1);
        out.writeLong(0);
        out.writeInt(0);
        out.writeInt(names.length);
        out.writeShort(headerLength);
        out.writeShort(key.length());
        out.writeShort(flowChars.length());
        out.writeByte(1);
        out.writeBytes(flowChars);
        out.writeBytes(key);
        // Zero bytes fill the header out to its padded length, here 48 - 43 = 5.
        out.write(new byte[headerLength - 31 - flowChars.length() - key.length()]);
        for (int i = 0; i < names.length; i++) {
            // A read header is 16 fixed bytes plus the name, so readA needs 21 bytes, padded to
            // 24.
            int readHeaderLength = padded(16 + names[i].length());
            int n = bases[i].length();
            out.writeShort(readHeaderLength);
            out.writeShort(names[i].length());
            out.writeInt(n);
            // The quality clip runs from 1 to n, covering the whole read, and both adapter clips
            // are 0.
            out.writeShort(1);
            out.writeShort(n);
            out.writeShort(0);
            out.writeShort(0);
            out.writeBytes(names[i]);
            out.write(new byte[readHeaderLength - 16 - names[i].length()]);
            // Read data holds 2 bytes per flow for the flowgram, then 1 byte per base each for
            // flow index, base and quality. For readA that is 16 + 3 * 34 = 118 bytes, padded to
            // 120. All values except the bases are zero.
            int dataLength = 2 * flowChars.length() + 3 * n;
            out.write(new byte[2 * flowChars.length()]);
            out.write(new byte[n]);
            out.writeBytes(bases[i]);
            out.write(new byte[n]);
            out.write(new byte[padded(dataLength) - dataLength]);
        }
        out.close();
    }

    private static int padded(int length) {
        // This rounds up to the next multiple of 8, so 43 becomes 48 and 48 stays 48.
        return (length + 7) / 8 * 8;
    }

    private static void write(File f, String text) throws Exception {
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
