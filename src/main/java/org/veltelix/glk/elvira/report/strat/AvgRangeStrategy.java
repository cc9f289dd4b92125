/*
 * Summarizes ranges as one range whose begin and end are the rounded means of all begins and of
 * all ends; an empty list gives Range.of(0,-1).
 */
package org.veltelix.glk.elvira.report.strat;

import java.util.ArrayList;
import java.util.List;

import org.veltelix.jillion.core.Range;
import org.veltelix.jillion.core.util.MathUtil;

public class AvgRangeStrategy implements RangeStrategy{
    @Override
    public Range analyize(List<Range> ranges) {
        if(ranges.isEmpty()){
            return Range.of(0,-1);
        }
        List<Integer> lefts = new ArrayList<>();
        List<Integer> rights = new ArrayList<>();

        for(Range range : ranges){
            // Coordinates are cast to int before averaging; begins 10 and 13 average 11.5, which
            // Math.round turns into 12.
            lefts.add((int)range.getBegin());
            rights.add((int)range.getEnd());
        }

        return Range.of(Math.round(MathUtil.averageOf(lefts).doubleValue())
        , Math.round(MathUtil.averageOf(rights).doubleValue()));

    }

    @Override
    public String getDescription() {
        return "Avg";
    }
}
