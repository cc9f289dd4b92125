/*
 * Holds a fixed two-contig ace text and helpers that build further contig records and write the
 * text to a file.
 */
package org.veltelix.jillion.assembly.ace;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A small ace file for tests: contig HA_1_20 (a 4-column consensus gap that both reads fill,
 * r1 forward, r2 reverse with a QA clip) and contig NA_1_10 (one read), then a WA{} tag.
 */
public final class SampleAce {

    public static final String TEXT = "AS 2 3\n\n"
            + "CO HA_1_20 24 2 0 U\nACGTACGTAC****GTACGTACGT\n\nBQ\n"
            + " 30 30 30 30 30 30 30 30 30 30 30 30 30 30 30 30 30 30 30 30\n\n"
            + "AF r1 U 1\nAF r2 C 3\n\n"
            + "RD r1 24 0 0\nACGTACGTACAAAAGTACGTACGT\n\nQA 1 24 1 24\n"
            + "DS CHROMAT_FILE: r1 PHD_FILE: r1.phd.1 TIME: Thu Mar 18 15:59:45 1999\n\n"
            + "RD r2 22 0 0\nGTACGTACAAAAGTACGTACGT\n\nQA 3 20 3 20\n"
            + "DS CHROMAT_FILE: r2 PHD_FILE: r2.phd.1 TIME: Thu Mar 18 15:59:45 1999\n\n"
            + "CO NA_1_10 10 1 0 U\nTTGGCCAATT\n\nBQ\n 20 20 20 20 20 20 20 20 20 20\n\n"
            + "AF r3 U 1\n\nRD r3 10 0 0\nTTGGCCAATT\n\nQA 1 10 1 10\n"
            + "DS CHROMAT_FILE: r3 PHD_FILE: r3.phd.1 TIME: Thu Mar 18 15:59:45 1999\n\n"
            + "WA{\npolyphred consed 020613:144524\nsome data\n}\n";

    private SampleAce() {
    }

    /** Bases without long repeats, for consensus sequences of any length. */
    public static String bases(int length) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Cycles through ACGGTCAT with a stride of 7 that shifts by one every five positions:
            // i = 0 gives A, 1 gives T, 2 gives A, 5 gives T.
            builder.append("ACGGTCAT".charAt((i * 7 + i / 5) % 8));
        }
        return builder.toString();
    }

    /** A CO record without reads: the (gapped) consensus and a quality per ungapped base. */
    public static String contig(String id, String consensus) {
        // Stars mark gaps: for AC*G the CO line gives length 4, but BQ has three values, 30 30 30.
        int ungapped = consensus.replace("*", "").length();
        // Each NUL char becomes 30 and a space, and trim drops the last space; %n makes line ends
        // follow the platform, while TEXT always uses \n.
        return String.format("CO %s %d 0 0 U%n%s%n%nBQ%n%s%n%n", id, consensus.length(), consensus,
                new String(new char[ungapped]).replace("\0", "30 ").trim());
    }

    public static File write(File file) throws IOException {
        // The absolute form gives a parent even for a bare file name; an existing file is
        // overwritten.
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.write(file.toPath(), TEXT.getBytes(StandardCharsets.UTF_8));
        return file;
    }
}
