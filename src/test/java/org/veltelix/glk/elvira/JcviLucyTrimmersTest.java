/*
 * Feeds JcviLucyTrimmers.ELVIRA synthetic quality arrays and checks the clear range it returns:
 * low-quality ends are cut off, and a read with no good stretch gives an empty range.
 */
package org.veltelix.glk.elvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.veltelix.jillion.core.Range;
import org.veltelix.jillion.core.qual.QualitySequenceBuilder;

public class JcviLucyTrimmersTest {

    @Test
    public void elviraTrimmerCutsLowQualityEnds() {
        byte[] quals = new byte[240];
        Arrays.fill(quals, (byte) 40);
        for (int i = 0; i < 20; i++) {
            quals[i] = 5;
            quals[quals.length - 1 - i] = 5;
        }
        Range clear = JcviLucyTrimmers.ELVIRA.trim(new QualitySequenceBuilder(quals).build());
        // Twenty quality-5 bases at each end of a 240-base read leave positions 21 to 220 in
        // residue-based (1-based) coordinates.
        assertEquals(21, clear.getBegin(Range.CoordinateSystem.RESIDUE_BASED));
        assertEquals(220, clear.getEnd(Range.CoordinateSystem.RESIDUE_BASED));
    }

    @Test
    public void readWithoutGoodStretchHasEmptyClearRange() {
        byte[] quals = new byte[100];
        Arrays.fill(quals, (byte) 8);
        // Every base at quality 8 leaves no stretch to keep.
        assertTrue(JcviLucyTrimmers.ELVIRA.trim(new QualitySequenceBuilder(quals).build()).isEmpty());
    }
}
