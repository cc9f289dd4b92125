/*
 * Picks a percentile position among the sorted begins and, separately, among the sorted ends, so
 * the result can pair coordinates that came from different input ranges.
 */
package org.veltelix.glk.elvira.report.strat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.veltelix.jillion.core.Range;

public class PercentRangeStrategy implements RangeStrategy {
    private final double percent;

    /**
     * percent is a fraction from 0 to 1 inclusive, so the 95th percentile is 0.95; any value
     * outside that span throws.
     */
    public PercentRangeStrategy(double percent) {
        if(percent<0 || percent>1){
            throw new IllegalArgumentException("percent must be between >=0 and <= 1");
        }
        this.percent = percent;
    }

    @Override
    public Range analyize(List<Range> ranges) {
       int N = ranges.size();
       List<Long> lefts = new ArrayList<>();
        List<Long> rights = new ArrayList<>();

        for(Range range : ranges){
            lefts.add(range.getBegin());
            rights.add(range.getEnd());
        }

        Collections.sort(lefts);
        Collections.sort(rights);

        // The index is round(N*percent + 0.5), capped at the last position: N=4 and 0.5 give
        // round(2.5)=3, the largest values. An empty list gives index -1, and get throws.
        int index =Math.min(lefts.size()-1, (int)Math.round((N*percent) +.5));

        return Range.of(lefts.get(index), rights.get(index));
    }

    @Override
    public String getDescription() {
        return String.format("%dth percentile", (int)(percent*100));
    }
}
