/*
 * Reduces all ranges to a single range by handing the whole list to Ranges.createInclusiveRange.
 */
package org.veltelix.glk.elvira.report.strat;

import java.util.List;

import org.veltelix.jillion.core.Range;
import org.veltelix.jillion.core.Ranges;

public class MergedRangeStrategy implements RangeStrategy {
    @Override
    public Range analyize(List<Range> ranges) {
        return Ranges.createInclusiveRange(ranges);
    }

    @Override
    public String getDescription() {
        return "Merged";
    }
}
