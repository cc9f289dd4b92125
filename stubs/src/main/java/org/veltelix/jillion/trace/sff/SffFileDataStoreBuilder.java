// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.trace.sff;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.veltelix.jillion.core.datastore.DataStoreProviderHint;
import org.veltelix.jillion.core.datastore.DataStoreUtil;
import org.veltelix.jillion.core.io.IOUtil;
import org.veltelix.jillion.core.residue.nt.NucleotideSequence;
import org.veltelix.jillion.core.residue.nt.NucleotideSequenceBuilder;

/**
 * Reads the reads (ids and bases) of a 454 SFF file. The file is big-endian: a common header
 * (magic ".sff", version 1, index offset and length, number of reads, header length, key length,
 * number of flows, flowgram format 1, flow chars, key), then for each read a read header (header
 * length, name length, number of bases, four clip points, name) and its data (2-byte flowgram
 * values, flow indexes, bases, qualities). Each section is padded to a multiple of 8 bytes. An
 * index section, wherever it lies, is skipped.
 */
public final class SffFileDataStoreBuilder {
    private static final int SFF_MAGIC = 0x2E736666;

    private final File sffFile;

    public SffFileDataStoreBuilder(File sffFile) {
        this.sffFile = sffFile;
    }

    /** Reads are always held in memory; the hint changes nothing. */
    public SffFileDataStoreBuilder hint(DataStoreProviderHint hint) {
        return this;
    }

    public FlowgramDataStore build() throws IOException {
        Map<String, Flowgram> reads = new LinkedHashMap<String, Flowgram>();
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(sffFile)));
        try {
            if (in.readInt() != SFF_MAGIC) {
                throw new IOException(sffFile + " is not an SFF file (bad magic number)");
            }
            int version = in.readInt();
            if (version != 1) {
                throw new IOException("unsupported SFF version " + version);
            }
            long indexOffset = in.readLong();
            long indexLength = in.readInt() & 0xFFFFFFFFL;
            long numberOfReads = in.readInt() & 0xFFFFFFFFL;
            int headerLength = in.readUnsignedShort();
            in.readUnsignedShort(); // key length: the key is skipped with the rest of the header
            int numberOfFlows = in.readUnsignedShort();
            int flowgramFormat = in.readUnsignedByte();
            if (flowgramFormat != 1) {
                throw new IOException("unsupported SFF flowgram format " + flowgramFormat);
            }
            skipFully(in, headerLength - 31); // flow chars, key and padding
            long position = headerLength;
            for (long i = 0; i < numberOfReads; i++) {
                if (indexLength > 0 && position == indexOffset) {
                    long indexBytes = padded(indexLength);
                    skipFully(in, indexBytes);
                    position += indexBytes;
                }
                int readHeaderLength = in.readUnsignedShort();
                int nameLength = in.readUnsignedShort();
                int numberOfBases = in.readInt();
                skipFully(in, 8); // clip qual left/right, clip adapter left/right
                byte[] name = new byte[nameLength];
                in.readFully(name);
                skipFully(in, readHeaderLength - 16 - nameLength);
                position += readHeaderLength;

                skipFully(in, 2L * numberOfFlows + numberOfBases); // flowgram values and flow indexes
                byte[] bases = new byte[numberOfBases];
                in.readFully(bases);
                skipFully(in, numberOfBases); // qualities
                long dataLength = 2L * numberOfFlows + 3L * numberOfBases;
                long paddedDataLength = padded(dataLength);
                skipFully(in, paddedDataLength - dataLength);
                position += paddedDataLength;

                Flowgram flowgram = new SffFlowgram(new String(name, IOUtil.UTF_8),
                        new NucleotideSequenceBuilder(new String(bases, IOUtil.UTF_8)).build());
                reads.put(flowgram.getId(), flowgram);
            }
        } finally {
            IOUtil.closeAndIgnoreErrors(in);
        }
        return DataStoreUtil.adapt(FlowgramDataStore.class, reads);
    }

    private static long padded(long length) {
        return (length + 7) / 8 * 8;
    }

    private static void skipFully(DataInputStream in, long n) throws IOException {
        for (long i = 0; i < n; i++) {
            in.readByte();
        }
    }

    private static final class SffFlowgram implements Flowgram {
        private final String id;
        private final NucleotideSequence bases;

        SffFlowgram(String id, NucleotideSequence bases) {
            this.id = id;
            this.bases = bases;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public NucleotideSequence getNucleotideSequence() {
            return bases;
        }

        @Override
        public String toString() {
            return id + " " + bases;
        }
    }
}
