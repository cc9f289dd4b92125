/*
 * Builds a DefaultCoverageMap from three spans with inclusive ends. It checks each region's bounds
 * and coverage count, then a query over a coordinate window.
 */
package org.veltelix.glk.elvira.report;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.veltelix.glk.Coordinated;

public class DefaultCoverageMapTest {

    /**
     * An anonymous Coordinated with fixed inclusive bounds, boxed as Long.
     */
    private static Coordinated span(final long start, final long end) {
        return new Coordinated() {
            public Long getStartCoordinate() { return start; }
            public Long getEndCoordinate() { return end; }
        };
    }

    /** Regions break wherever an element starts or ends; uncovered gaps get no region. */
    @Test
    public void splitsAtEveryStartAndEnd() {
        Coordinated a = span(0, 99);
        Coordinated b = span(50, 149);
        Coordinated c = span(200, 249);
        // Spans a and b overlap on 50..99. c stands apart, after a gap over 150..199.
        DefaultCoverageMap<Coordinated> map = new DefaultCoverageMap<Coordinated>(Arrays.asList(a, b, c));

        assertEquals(4, map.getSize());
        // Each entry is start, end and coverage: 0..49 a only, 50..99 a and b, 100..149 b only,
        // and 200..249 c. The gap over 150..199 gets no region.
        long[][] expected = { { 0, 49, 1 }, { 50, 99, 2 }, { 100, 149, 1 }, { 200, 249, 1 } };
        for (int i = 0; i < expected.length; i++) {
            CoverageRegion<Coordinated> region = map.getRegion(i);
            assertEquals(expected[i][0], region.getStartCoordinate().longValue());
            assertEquals(expected[i][1], region.getEndCoordinate().longValue());
            assertEquals(expected[i][2], region.getCoverage());
        }
        // The window 120..210 overlaps regions 100..149 and 200..249, so it returns two regions,
        // the second holding only c.
        List<CoverageRegion<Coordinated>> hits = map.getRegionsFrom(120, 210);
        assertEquals(2, hits.size());
        assertEquals(Arrays.asList(c), hits.get(1).getElements());
    }
}
