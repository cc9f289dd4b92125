/*
 * Contig ids that end in _start_end hold 1-based inclusive coordinates. NextGenUtil turns them
 * into 0-based ranges and writes updated ids back.
 */
package org.veltelix.glk.elvira.nextgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.veltelix.jillion.core.Range;

public class NextGenUtilRangeTest {

    @Test
    public void contigIdCoordinatesAreResidueBased() {
        Range r = NextGenUtil.getUngappedReferenceRangeFrom("HA_101_1800");
        // 101..1800 becomes 100..1799. The length is 1800 - 101 + 1 = 1700.
        assertEquals(Range.of(100, 1799), r);
        assertEquals(1700, r.getLength());
        // An id without coordinates gives null rather than a range.
        assertNull(NextGenUtil.getUngappedReferenceRangeFrom("HA"));
    }

    @Test
    public void updatedIdShiftsRangeByOldStart() {
        // The new range 0..99 is shifted by the old 0-based start 100 to 100..199, and written
        // 1-based as 101_200.
        assertEquals("HA_101_200", NextGenUtil.updateContigIdCoordinates("HA_101_1800", Range.of(0, 99)));
        // With no coordinates, the offset is 0, so 0..99 is appended as 1_100.
        assertEquals("HA_1_100", NextGenUtil.updateContigIdCoordinates("HA", Range.ofLength(100)));
    }
}
