// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.assembly.clc.cas;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.veltelix.jillion.core.io.IOUtil;

/**
 * Entry point for the files a .cas file refers to.
 */
public final class CasUtil {

    enum FileType {
        FASTQ, SFF, FASTA
    }

    private CasUtil() {
    }

    public static CasInfoBuilder createCasInfoBuilder(File casFile) {
        return new CasInfoBuilder(casFile);
    }

    /**
     * The regions of the match without the leading and trailing insertions (the unaligned ends
     * of the read).
     */
    static List<CasMatch.Region> alignedRegions(CasMatch match) {
        List<CasMatch.Region> regions = match.getRegions();
        int from = 0;
        int to = regions.size();
        while (from < to && regions.get(from).getType() == CasMatch.RegionType.INSERTION) {
            from++;
        }
        while (to > from && regions.get(to - 1).getType() == CasMatch.RegionType.INSERTION) {
            to--;
        }
        return regions.subList(from, to);
    }

    /** SFF by its magic number ".sff", FASTQ by a leading '@', otherwise FASTA. */
    static FileType getFileType(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] start = new byte[4];
            int n = in.read(start);
            if (n == 4 && start[0] == '.' && start[1] == 's' && start[2] == 'f' && start[3] == 'f') {
                return FileType.SFF;
            }
            return n > 0 && start[0] == '@' ? FileType.FASTQ : FileType.FASTA;
        } finally {
            IOUtil.closeAndIgnoreErrors(in);
        }
    }
}
