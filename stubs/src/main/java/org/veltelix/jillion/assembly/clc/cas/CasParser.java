// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.assembly.clc.cas;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.veltelix.jillion.core.io.IOUtil;

/**
 * Reads a CLC bio .cas read-mapping file (binary, little-endian).
 * <p>
 * Layout read here:
 * <pre>
 * header
 *   magic            8 bytes: 'C' 'L' 'C' 0x80 0x00 0x00 0x00 0x01
 *   read info offset uint64: file offset of the first read record
 *   contigs          uint32: number of reference sequences
 *   reads            uint64: number of reads
 *   program name, program version, program parameters: 3 strings
 *   reference files  count, then that many strings (file names)
 *   read files       count, then that many strings (file names)
 *   scoring scheme   alphabet size (count) n, n*n int16 scores, int16 insertion open and
 *                    extend, int16 deletion open and extend, 1 byte alignment type
 *   contig info      per reference: length (count), 1 byte circular flag
 * read records (from the read info offset), one per read in read order
 *   flags            1 byte: 1 = has match, 2 = has multiple matches, 4 = has multiple
 *                    alignments, 8 = part of a pair
 *   if has match:
 *     alignment      count n, then n bytes: 0..0xFC = that value + 1 match/mismatch
 *                    columns; 0xFD = phase change (colour space, no column); 0xFE = one
 *                    deletion; 0xFF = one insertion
 *     contig         count: reference number * 2, + 1 when the read is reverse complemented
 *     start          uint64: 0-based reference position of the first aligned read base
 *     score          count
 *   if multiple matches:    count (number of matches)
 *   if multiple alignments: count (number of alignments)
 *   if part of a pair:      int32 (pair distance)
 * count  = 1 byte b: b &lt; 254 is the value; 254 = a uint16 follows; 255 = a uint32 follows
 * string = count (number of bytes), then UTF-8 bytes
 * </pre>
 */
public final class CasParser {

    private static final byte[] MAGIC = {'C', 'L', 'C', (byte) 0x80, 0, 0, 0, 1};

    private static final int HAS_MATCH = 1;
    private static final int HAS_MULTIPLE_MATCHES = 2;
    private static final int HAS_MULTIPLE_ALIGNMENTS = 4;
    private static final int IS_PAIRED = 8;

    private CasParser() {
    }

    public static void parseCas(File casFile, CasFileVisitor visitor) throws IOException {
        CountingInput in = new CountingInput(new BufferedInputStream(new FileInputStream(casFile)));
        try {
            byte[] magic = new byte[MAGIC.length];
            in.readFully(magic);
            for (int i = 0; i < MAGIC.length; i++) {
                if (magic[i] != MAGIC[i]) {
                    throw new IOException(casFile + " is not a .cas file (bad magic number)");
                }
            }
            long readInfoOffset = in.readUInt64();
            long numberOfContigs = in.readUInt32();
            long numberOfReads = in.readUInt64();
            for (int i = 0; i < 3; i++) {
                in.readString(); // program name, version, parameters
            }
            List<String> referenceFiles = readStrings(in);
            List<String> readFiles = readStrings(in);
            visitor.visitFileNames(referenceFiles, readFiles);

            long alphabetSize = in.readCount();
            in.skip(2 * alphabetSize * alphabetSize + 8 + 1);
            for (long i = 0; i < numberOfContigs; i++) {
                in.readCount(); // length
                in.readByte(); // circular
            }
            in.skip(readInfoOffset - in.position);

            for (long i = 0; i < numberOfReads; i++) {
                int flags = in.readByte();
                CasMatch match = null;
                if ((flags & HAS_MATCH) != 0) {
                    match = readMatch(in);
                }
                if ((flags & HAS_MULTIPLE_MATCHES) != 0) {
                    in.readCount();
                }
                if ((flags & HAS_MULTIPLE_ALIGNMENTS) != 0) {
                    in.readCount();
                }
                if ((flags & IS_PAIRED) != 0) {
                    in.skip(4);
                }
                visitor.visitRead(match);
            }
            visitor.visitEnd();
        } finally {
            IOUtil.closeAndIgnoreErrors(in.in);
        }
    }

    private static CasMatch readMatch(CountingInput in) throws IOException {
        long alignmentLength = in.readCount();
        List<CasMatch.Region> regions = new ArrayList<CasMatch.Region>();
        CasMatch.RegionType currentType = null;
        int currentLength = 0;
        for (long i = 0; i < alignmentLength; i++) {
            int value = in.readByte();
            CasMatch.RegionType type;
            int length;
            if (value == 0xFD) {
                continue;
            } else if (value == 0xFE) {
                type = CasMatch.RegionType.DELETION;
                length = 1;
            } else if (value == 0xFF) {
                type = CasMatch.RegionType.INSERTION;
                length = 1;
            } else {
                type = CasMatch.RegionType.MATCH_MISMATCH;
                length = value + 1;
            }
            if (type == currentType) {
                currentLength += length;
            } else {
                if (currentType != null) {
                    regions.add(new CasMatch.Region(currentType, currentLength));
                }
                currentType = type;
                currentLength = length;
            }
        }
        if (currentType != null) {
            regions.add(new CasMatch.Region(currentType, currentLength));
        }
        long contigAndDirection = in.readCount();
        long start = in.readUInt64();
        in.readCount(); // score
        return new CasMatch((int) (contigAndDirection >> 1), start, (contigAndDirection & 1) == 1, regions);
    }

    private static List<String> readStrings(CountingInput in) throws IOException {
        long n = in.readCount();
        List<String> list = new ArrayList<String>();
        for (long i = 0; i < n; i++) {
            list.add(in.readString());
        }
        return list;
    }

    /** Little-endian reads that keep track of the file position. */
    private static final class CountingInput {
        private final DataInputStream in;
        private long position;

        CountingInput(InputStream in) {
            this.in = new DataInputStream(in);
        }

        void readFully(byte[] bytes) throws IOException {
            in.readFully(bytes);
            position += bytes.length;
        }

        int readByte() throws IOException {
            position++;
            return in.readUnsignedByte();
        }

        long readLittleEndian(int numberOfBytes) throws IOException {
            long value = 0;
            for (int i = 0; i < numberOfBytes; i++) {
                value |= ((long) readByte()) << (8 * i);
            }
            return value;
        }

        long readUInt32() throws IOException {
            return readLittleEndian(4);
        }

        long readUInt64() throws IOException {
            return readLittleEndian(8);
        }

        long readCount() throws IOException {
            int b = readByte();
            if (b < 254) {
                return b;
            }
            return b == 254 ? readLittleEndian(2) : readLittleEndian(4);
        }

        String readString() throws IOException {
            byte[] bytes = new byte[(int) readCount()];
            readFully(bytes);
            return new String(bytes, IOUtil.UTF_8);
        }

        void skip(long n) throws IOException {
            if (n < 0) {
                throw new IOException("read info offset lies inside the header");
            }
            for (long i = 0; i < n; i++) {
                if (in.read() < 0) {
                    throw new EOFException();
                }
                position++;
            }
        }
    }
}
