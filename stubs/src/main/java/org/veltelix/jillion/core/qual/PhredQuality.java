// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.core.qual;

/** Phred quality score helpers. */
public final class PhredQuality {
    private PhredQuality() {
    }

    /** The scores of q as a new array. */
    public static byte[] toArray(QualitySequence q) {
        byte[] result = new byte[(int) q.getLength()];
        for (int i = 0; i < result.length; i++) {
            result[i] = q.get(i);
        }
        return result;
    }
}
