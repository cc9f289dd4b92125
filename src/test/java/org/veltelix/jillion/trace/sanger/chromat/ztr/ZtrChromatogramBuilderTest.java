package org.veltelix.jillion.trace.sanger.chromat.ztr;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;
import org.veltelix.jillion.trace.TraceDecoderException;

public class ZtrChromatogramBuilderTest {

    /** Made by io_lib's convert_trace (pln to ztr): one BASE chunk, zlib compressed. */
    public static final String ZLIB_ZTR = "ae5a54520d0a1a0a01024241534500000000000000310241000000780105c1"
            + "4111c0401004a1183a11d43cdac0fad712f8ac7bd6dd35000058a79d76aaaaaada36f7032e33114b";

    @Test
    public void decodesZlibAndRunLengthEncodedBaseChunks() throws Exception {
        assertEquals("ACGT-ACGTTTGCAAAAAAAAAAAAAAAAAAAACGTAGCTAGCTAGGGGGGGGGGGGGCCCCAT", decode(hex(ZLIB_ZTR)));

        // RLE: format 1, length 14 (little-endian), guard 0xFF; "guard 10 A" is ten A's
        byte[] rle = {1, 14, 0, 0, 0, (byte) 0xFF, 0, (byte) 0xFF, 10, 'A', 'C', 'G', 'T'};
        ByteArrayOutputStream ztr = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(ztr);
        out.write(hex("ae5a54520d0a1a0a0102"));
        out.writeBytes("TEXT");
        out.writeInt(0);
        out.writeInt(3);
        out.write(new byte[] {0, 'x', 0});
        out.writeBytes("BASE");
        out.writeInt(0);
        out.writeInt(rle.length);
        out.write(rle);
        assertEquals("AAAAAAAAAACGT", decode(ztr.toByteArray()));
    }

    @Test(expected = TraceDecoderException.class)
    public void aFileThatIsNotZtrThrows() throws Exception {
        decode(">read1\nACGT\n".getBytes("UTF-8"));
    }

    private static String decode(byte[] ztr) throws Exception {
        return new ZtrChromatogramBuilder("id", new ByteArrayInputStream(ztr)).build().getNucleotideSequence().toString();
    }

    public static byte[] hex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
