/*
 * Keeps a small hex-encoded ZTR trace and turns hex text into bytes.
 */
package org.veltelix.jillion.trace.sanger.chromat.ztr;

/**
 * A small ZTR trace for tests, made by io_lib's convert_trace (pln to ztr): one BASE chunk, zlib
 * compressed.
 */
public final class SampleZtr {

    public static final String ZLIB_ZTR = "ae5a54520d0a1a0a01024241534500000000000000310241000000780105c1"
            + "4111c0401004a1183a11d43cdac0fad712f8ac7bd6dd35000058a79d76aaaaaada36f7032e33114b";

    private SampleZtr() {
    }

    public static byte[] hex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Two hex digits per byte, e.g. ff0a gives -1 and 10; an odd last digit is dropped.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
