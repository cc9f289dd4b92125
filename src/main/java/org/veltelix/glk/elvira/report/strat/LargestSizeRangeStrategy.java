/*
 * Picks the longest input range by sorting a copy by length in ascending order and taking the last
 * element, which leaves the caller's list untouched; an empty list gives Range.of(0,-1).
 */
package org.veltelix.glk.elvira.report.strat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.veltelix.jillion.core.Range;

public class LargestSizeRangeStrategy implements RangeStrategy {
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

        // Collections.sort is stable, so among ranges tied for the longest length, the one latest
        // in input order is returned.
        return sizes.get(sizes.size()-1);

    }

    @Override
    public String getDescription() {
        return "Largest";
    }
}
