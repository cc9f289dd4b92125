/*
 * Keeps a subtotal per key in an insertion-ordered map beside a running total. Both add methods
 * end in the single-key add, so the total always equals the sum of the subtotals.
 */
package org.veltelix.glk.util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Counts per category, with a running total. Categories keep the order they were first added.
 */
public class Tally<T>
{
    private final Map<T, Integer> subtotals = new LinkedHashMap<T, Integer>();
    private int total;

    public void add(T key, int count)
    {
        // Example: add("a", 2), add("b", 3), add("a", 1) leaves a=3 and b=3 with total 6, in the
        // order a then b.
        subtotals.put(key, getSubtotal(key) + count);
        total += count;
    }

    public void add(Tally<T> other)
    {
        // Merges each of the other tally's subtotals; keys that are new here are appended in the
        // other tally's order.
        for (Map.Entry<T, Integer> entry : other.subtotals.entrySet())
        {
            add(entry.getKey(), entry.getValue());
        }
    }

    public int getTotal()
    {
        return total;
    }

    /**
     * 0 for a category never added.
     */
    public int getSubtotal(T key)
    {
        Integer count = subtotals.get(key);
        return count == null ? 0 : count;
    }

    public boolean isEmpty()
    {
        return subtotals.isEmpty();
    }

    public Set<T> getSubtotalCategories()
    {
        // The returned set is a live view of the keys, so later adds show up in it.
        return subtotals.keySet();
    }
}
