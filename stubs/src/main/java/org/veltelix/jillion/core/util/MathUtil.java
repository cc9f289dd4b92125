// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.core.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** Statistics over collections of numbers. */
public final class MathUtil {
    private MathUtil() {
    }

    public static <N extends Number & Comparable<N>> N minOf(Collection<N> values) {
        return Collections.min(values);
    }

    public static <N extends Number & Comparable<N>> N maxOf(Collection<N> values) {
        return Collections.max(values);
    }

    /** The middle element after sorting (the lower middle one for an even count). */
    public static <N extends Number & Comparable<N>> N medianOf(Collection<N> values) {
        if (values.isEmpty()) {
            throw new IllegalArgumentException("no values");
        }
        List<N> sorted = new ArrayList<N>(values);
        Collections.sort(sorted);
        return sorted.get((sorted.size() - 1) / 2);
    }

    public static Double averageOf(Collection<? extends Number> values) {
        if (values.isEmpty()) {
            throw new IllegalArgumentException("no values");
        }
        double sum = 0;
        for (Number n : values) {
            sum += n.doubleValue();
        }
        return sum / values.size();
    }
}
