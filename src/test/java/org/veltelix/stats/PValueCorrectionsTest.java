/*
 * Checks Benjamini-Hochberg adjustment on five p-values, one NaN.
 */
package org.veltelix.stats;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PValueCorrectionsTest {

    @Test
    public void benjaminiHochbergKeepsInputOrderAndSkipsNaN() {
        List<Double> q = PValueCorrections.BENJAMINI_HOCHBERG.adjust(Arrays.asList(0.01, Double.NaN, 0.04, 0.03, 0.2));

        assertEquals(5, q.size());
        assertEquals(0.04, q.get(0), 1e-9);
        assertEquals(Double.NaN, q.get(1), 0);
        // NaN is not counted, so m = 4: 0.04 * 4 / 3 = 0.16/3 is lower than 0.03 * 4 / 2 = 0.06,
        // so both take 0.16/3.
        assertEquals(0.16 / 3, q.get(2), 1e-9);
        assertEquals(0.16 / 3, q.get(3), 1e-9);
        assertEquals(0.2, q.get(4), 1e-9);
    }
}
