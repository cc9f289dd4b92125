// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Static helpers on lists of ranges. */
public final class Ranges {
    private Ranges() {
    }

    /** Merges overlapping and abutting ranges; the result is sorted by begin. */
    public static List<Range> merge(List<Range> ranges) {
        List<Range> sorted = new ArrayList<Range>();
        for (Range r : ranges) {
            if (!r.isEmpty()) {
                sorted.add(r);
            }
        }
        Collections.sort(sorted, new Comparator<Range>() {
            @Override
            public int compare(Range a, Range b) {
                int c = Long.compare(a.getBegin(), b.getBegin());
                return c != 0 ? c : Long.compare(a.getEnd(), b.getEnd());
            }
        });
        List<Range> merged = new ArrayList<Range>();
        Range current = null;
        for (Range r : sorted) {
            if (current == null) {
                current = r;
            } else if (r.getBegin() <= current.getEnd() + 1) {
                current = Range.of(current.getBegin(), Math.max(current.getEnd(), r.getEnd()));
            } else {
                merged.add(current);
                current = r;
            }
        }
        if (current != null) {
            merged.add(current);
        }
        return merged;
    }

    /** The range from the smallest begin to the largest end. */
    public static Range createInclusiveRange(List<Range> ranges) {
        if (ranges.isEmpty()) {
            throw new IllegalArgumentException("no ranges");
        }
        long begin = Long.MAX_VALUE;
        long end = Long.MIN_VALUE;
        for (Range r : ranges) {
            begin = Math.min(begin, r.getBegin());
            end = Math.max(end, r.getEnd());
        }
        return Range.of(begin, end);
    }
}
