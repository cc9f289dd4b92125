/*
 * Applies the Benjamini-Hochberg step-up adjustment. The indices of the non-NaN p-values are
 * ranked by value, then walked from the largest rank down. A running minimum is kept along the way
 * and written back at each value's original position.
 */
package org.veltelix.stats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Corrections of p-values for multiple testing.
 */
public enum PValueCorrections {
    /**
     * Benjamini-Hochberg false discovery rate: the i-th smallest of m p-values becomes
     * min over j&ge;i of p(j)*m/j, at most 1.
     */
    BENJAMINI_HOCHBERG;

    /**
     * The adjusted values (q-values), in the same order as the given p-values. NaN p-values stay
     * NaN and do not count as tests.
     */
    public List<Double> adjust(final List<Double> pValues) {
        List<Integer> order = new ArrayList<Integer>();
        for (int i = 0; i < pValues.size(); i++) {
            if (!Double.isNaN(pValues.get(i))) {
                order.add(i);
            }
        }
        // Sorts indices rather than values, so each adjusted value can be put back where its
        // p-value was; equal p-values keep their input order.
        Collections.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return Double.compare(pValues.get(a), pValues.get(b));
            }
        });
        // Starts from a copy of the input, so NaN entries stay NaN without extra handling.
        List<Double> adjusted = new ArrayList<Double>(pValues);
        int m = order.size();
        double min = 1D;
        // Starting min at 1 caps results at 1, and carrying it downward keeps results
        // non-decreasing in p. Example: for p = [0.01, 0.04, 0.03] and m = 3, rank 3 gives 0.04,
        // rank 2 gives min(0.04, 0.045) = 0.04, and rank 1 gives 0.03, so the result is [0.03,
        // 0.04, 0.04]. An empty or all-NaN list skips the loop.
        for (int rank = m; rank >= 1; rank--) {
            int index = order.get(rank - 1);
            min = Math.min(min, pValues.get(index) * m / rank);
            adjusted.set(index, min);
        }
        return adjusted;
    }
}
