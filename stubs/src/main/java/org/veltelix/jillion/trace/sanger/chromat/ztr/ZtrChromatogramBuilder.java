// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.trace.sanger.chromat.ztr;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.veltelix.jillion.core.io.IOUtil;
import org.veltelix.jillion.core.residue.nt.NucleotideSequenceBuilder;
import org.veltelix.jillion.trace.TraceDecoderException;

/**
 * Decodes the basecalls of a ZTR chromatogram (Staden package format). A ZTR file is an 8-byte
 * magic number and a 2-byte version, then chunks: a 4-byte type, a big-endian 4-byte meta-data
 * length and the meta-data, a big-endian 4-byte data length and the data. The data starts with a
 * format byte; every format but raw (0) wraps the data of the previous format, so the data is
 * decoded until it is raw. The bases are the raw data of the BASE chunk after its format byte.
 * The stream is read to its end but not closed.
 */
public final class ZtrChromatogramBuilder {
    private static final byte[] ZTR_MAGIC = {(byte) 0xAE, 'Z', 'T', 'R', '\r', '\n', 0x1A, '\n'};

    private static final int RAW = 0;
    private static final int RLE = 1;
    private static final int ZLIB = 2;
    private static final int DELTA1 = 64;
    private static final int DELTA2 = 65;
    private static final int DELTA4 = 66;
    private static final int SHRINK_16_TO_8 = 70;
    private static final int SHRINK_32_TO_8 = 71;
    private static final int FOLLOW1 = 72;

    private final String id;
    private final InputStream ztrStream;

    public ZtrChromatogramBuilder(String id, InputStream ztrStream) {
        this.id = id;
        this.ztrStream = ztrStream;
    }

    public ZtrChromatogram build() throws TraceDecoderException {
        byte[] ztr;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            IOUtil.copy(ztrStream, bytes);
            ztr = bytes.toByteArray();
        } catch (IOException e) {
            throw new TraceDecoderException("could not read ZTR " + id, e);
        }
        if (ztr.length < 10 || !Arrays.equals(ZTR_MAGIC, Arrays.copyOf(ztr, 8))) {
            throw new TraceDecoderException(id + " is not a ZTR file (bad magic number)");
        }
        String bases = "";
        int offset = 10;
        while (offset < ztr.length) {
            if (offset + 8 > ztr.length) {
                throw new TraceDecoderException("truncated ZTR chunk header in " + id);
            }
            String type = new String(ztr, offset, 4, IOUtil.UTF_8);
            long metaDataLength = readInt(ztr, offset + 4) & 0xFFFFFFFFL;
            long dataOffset = offset + 8 + metaDataLength;
            if (dataOffset + 4 > ztr.length) {
                throw new TraceDecoderException("truncated ZTR chunk " + type + " in " + id);
            }
            long dataLength = readInt(ztr, (int) dataOffset) & 0xFFFFFFFFL;
            long end = dataOffset + 4 + dataLength;
            if (end > ztr.length) {
                throw new TraceDecoderException("truncated ZTR chunk " + type + " in " + id);
            }
            if ("BASE".equals(type) && dataLength > 0) {
                byte[] data = decode(Arrays.copyOfRange(ztr, (int) dataOffset + 4, (int) end));
                bases = new String(data, 1, data.length - 1, IOUtil.UTF_8);
            }
            offset = (int) end;
        }
        try {
            return new ZtrChromatogram(new NucleotideSequenceBuilder(bases).build());
        } catch (IllegalArgumentException e) {
            throw new TraceDecoderException("invalid basecalls in ZTR " + id, e);
        }
    }

    /** Undoes each format in turn until the data is raw. */
    static byte[] decode(byte[] data) throws TraceDecoderException {
        while (data.length > 0 && data[0] != RAW) {
            int format = data[0] & 0xFF;
            switch (format) {
                case RLE:
                    data = decodeRunLength(data);
                    break;
                case ZLIB:
                    data = inflate(data);
                    break;
                case DELTA1:
                    data = undoDelta(data, 1, 2);
                    break;
                case DELTA2:
                    data = undoDelta(data, 2, 2);
                    break;
                case DELTA4:
                    data = undoDelta(data, 4, 4);
                    break;
                case SHRINK_16_TO_8:
                    data = expand(data, 2);
                    break;
                case SHRINK_32_TO_8:
                    data = expand(data, 4);
                    break;
                case FOLLOW1:
                    data = undoFollow(data);
                    break;
                default:
                    throw new TraceDecoderException("unsupported ZTR data format " + format);
            }
        }
        return data;
    }

    /**
     * RLE: format, uncompressed length (4 bytes, little-endian), guard byte, then bytes. A guard
     * followed by 0 is one guard byte; a guard followed by count n and a byte is n copies of it.
     */
    private static byte[] decodeRunLength(byte[] data) throws TraceDecoderException {
        checkLength(data, 6);
        int length = readLittleEndianInt(data, 1);
        byte guard = data[5];
        ByteArrayOutputStream out = new ByteArrayOutputStream(length);
        int i = 6;
        while (i < data.length) {
            byte b = data[i++];
            if (b != guard) {
                out.write(b);
                continue;
            }
            checkLength(data, i + 1);
            int count = data[i++] & 0xFF;
            if (count == 0) {
                out.write(guard);
            } else {
                checkLength(data, i + 1);
                byte value = data[i++];
                for (int j = 0; j < count; j++) {
                    out.write(value);
                }
            }
        }
        return checkDecodedLength(out.toByteArray(), length);
    }

    /** ZLIB: format, uncompressed length (4 bytes, little-endian), then a zlib stream. */
    private static byte[] inflate(byte[] data) throws TraceDecoderException {
        checkLength(data, 5);
        int length = readLittleEndianInt(data, 1);
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(data, 5, data.length - 5);
            byte[] out = new byte[length];
            int n = 0;
            while (n < length && !inflater.finished()) {
                int read = inflater.inflate(out, n, length - n);
                if (read == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                n += read;
            }
            return checkDecodedLength(Arrays.copyOf(out, n), length);
        } catch (DataFormatException e) {
            throw new TraceDecoderException("invalid zlib data in ZTR chunk", e);
        } finally {
            inflater.end();
        }
    }

    /**
     * DELTA1/2/4: format, level (1-3), padding up to headerLength, then big-endian values of
     * valueSize bytes stored as level-th differences. Sums are taken modulo the value size.
     */
    private static byte[] undoDelta(byte[] data, int valueSize, int headerLength) throws TraceDecoderException {
        checkLength(data, headerLength);
        int level = data[1];
        if (level < 1 || level > 3) {
            throw new TraceDecoderException("invalid ZTR delta level " + level);
        }
        int count = (data.length - headerLength) / valueSize;
        byte[] out = new byte[count * valueSize];
        long p1 = 0;
        long p2 = 0;
        long p3 = 0;
        for (int i = 0; i < count; i++) {
            long delta = readValue(data, headerLength + i * valueSize, valueSize);
            long value;
            if (level == 1) {
                value = delta + p1;
            } else if (level == 2) {
                value = delta + 2 * p1 - p2;
            } else {
                value = delta + 3 * p1 - 3 * p2 + p3;
            }
            value = truncate(value, valueSize);
            writeValue(out, i * valueSize, valueSize, value);
            p3 = p2;
            p2 = p1;
            p1 = value;
        }
        return out;
    }

    /**
     * 16TO8/32TO8: format, then one signed byte per value; a byte of -128 is followed by the value
     * in full (valueSize bytes, big-endian). Each value is written back as valueSize bytes.
     */
    private static byte[] expand(byte[] data, int valueSize) throws TraceDecoderException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * valueSize);
        int i = 1;
        while (i < data.length) {
            byte b = data[i++];
            long value;
            if (b == -128) {
                checkLength(data, i + valueSize);
                value = readValue(data, i, valueSize);
                i += valueSize;
            } else {
                value = b;
            }
            for (int shift = (valueSize - 1) * 8; shift >= 0; shift -= 8) {
                out.write((int) (value >> shift));
            }
        }
        return out.toByteArray();
    }

    /**
     * FOLLOW1: format, a 256-byte table of the byte most likely to follow each byte value, the
     * first byte as is, then for each later byte the table's guess minus the byte.
     */
    private static byte[] undoFollow(byte[] data) throws TraceDecoderException {
        checkLength(data, 258);
        byte[] out = new byte[data.length - 257];
        out[0] = data[257];
        for (int i = 1; i < out.length; i++) {
            out[i] = (byte) (data[1 + (out[i - 1] & 0xFF)] - data[257 + i]);
        }
        return out;
    }

    private static long readValue(byte[] data, int offset, int size) {
        long value = 0;
        for (int i = 0; i < size; i++) {
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return truncate(value, size);
    }

    private static void writeValue(byte[] out, int offset, int size, long value) {
        for (int i = size - 1; i >= 0; i--) {
            out[offset + i] = (byte) value;
            value >>= 8;
        }
    }

    /** Wraps value to a signed number of size bytes. */
    private static long truncate(long value, int size) {
        int shift = 64 - 8 * size;
        return (value << shift) >> shift;
    }

    private static int readInt(byte[] data, int offset) {
        return (int) readValue(data, offset, 4);
    }

    private static int readLittleEndianInt(byte[] data, int offset) {
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8
                | (data[offset + 2] & 0xFF) << 16 | (data[offset + 3] & 0xFF) << 24;
    }

    private static void checkLength(byte[] data, int needed) throws TraceDecoderException {
        if (data.length < needed) {
            throw new TraceDecoderException("truncated ZTR chunk data");
        }
    }

    private static byte[] checkDecodedLength(byte[] decoded, int expected) throws TraceDecoderException {
        if (decoded.length != expected) {
            throw new TraceDecoderException("ZTR chunk decoded to " + decoded.length + " bytes, expected " + expected);
        }
        return decoded;
    }
}
