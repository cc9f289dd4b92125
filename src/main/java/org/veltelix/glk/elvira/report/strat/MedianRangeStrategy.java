/*
 * Returns the range of median length by sorting a copy by length and taking the middle element; an
 * empty list gives Range.of(0,-1).
 */
package org.veltelix.glk.elvira.report.strat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.veltelix.jillion.core.Range;

public class MedianRangeStrategy implements RangeStrategy {
    @Override
    public Range analyize(List<Range> ranges) {
        if(ranges.isEmpty()){
            return Range.of(0,-1);
        }

        List<Range> sizes = new ArrayList<>(ranges);
        Collections.sort(sizes, new Comparator<Range>() {
            @Override
            public int compare(Range o1, Range o2) {
                return Long.valueOf(o1.getLength()).compareTo(Long.valueOf(o2.getLength()));


            }
        });

        // For an even count the upper middle is chosen: four ranges give index 2, the third
        // shortest, and one range gives index 0.
        return sizes.get(sizes.size()/2);
    }

    @Override
    public String getDescription() {
        return "Median";
    }
}
