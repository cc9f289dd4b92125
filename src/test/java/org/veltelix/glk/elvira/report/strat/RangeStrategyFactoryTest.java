/*
 * Runs the MERGED and AVERAGE strategies from RangeStrategyFactory over three ranges, and AVERAGE
 * over an empty list.
 */
package org.veltelix.glk.elvira.report.strat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.veltelix.jillion.core.Range;

public class RangeStrategyFactoryTest {

    /**
     * Range 0..200 contains both others, so merging must give exactly it.
     */
    private final List<Range> ranges = Arrays.asList(Range.of(10, 99), Range.of(13, 50), Range.of(0, 200));

    @Test
    public void mergedSpansSmallestBeginToLargestEnd() {
        // Smallest begin 0 and largest end 200.
        assertEquals(Range.of(0, 200),
                RangeStrategyFactory.getRangeStrategy(RangeStrategyFactory.Type.MERGED).analyize(ranges));
    }

    @Test
    public void averageRoundsMeanBeginAndMeanEnd() {
        RangeStrategy avg = RangeStrategyFactory.getRangeStrategy(RangeStrategyFactory.Type.AVERAGE);
        // begins 10,13,0 average 7.67 -> 8; ends 99,50,200 average 116.33 -> 116
        assertEquals(Range.of(8, 116), avg.analyize(ranges));
        // An empty list gives an empty range rather than an exception.
        assertTrue(avg.analyize(Collections.<Range>emptyList()).isEmpty());
    }
}
