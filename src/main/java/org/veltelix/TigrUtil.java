/*
 * Bins read names, or reads by their id, into sets keyed by a clone name, and returns maps whose
 * key order and set order follow first appearance in the input. One overload takes the clone name
 * from the TIGR seqname pattern, and the other two cut a fixed-length prefix through prefix. All
 * three go through add, which creates a bin the first time a key is used.
 */
package org.veltelix;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.veltelix.jillion.assembly.AssembledRead;
import org.veltelix.jillion.core.util.iter.StreamingIterator;

/**
 * Groups read names (TIGR seqnames) by the clone (template) they were sequenced from.
 */
public final class TigrUtil {
    /**
     * A TIGR seqname is its clone name followed by the sequencing direction, "F"/"R" or
     * "TF"/"TR", and an optional retry number: GBVAA01TF and GBVAA01TR are the two ends of clone
     * GBVAA01.
     */
    private static final Pattern SEQNAME_PATTERN = Pattern.compile("^(.+?)T?[FR]\\d*$");

    private TigrUtil() {
    }

    /**
     * Keyed by clone name. A name that does not follow the TIGR rules is its own clone.
     */
    public static Map<String, Set<String>> binByClone(Collection<String> seqnames) {
        Map<String, Set<String>> map = new LinkedHashMap<String, Set<String>>();
        for (String seqname : seqnames) {
            Matcher matcher = SEQNAME_PATTERN.matcher(seqname);
            // Group 1 is the shortest lead that leaves an optional T, one F or R, and trailing
            // digits. GBVAA01TR2 gives GBVAA01 and ABCF gives ABC. ABC, or a lone F (the group
            // needs at least one character), does not match and is keyed on itself.
            add(map, matcher.matches() ? matcher.group(1) : seqname, seqname);
        }
        return map;
    }

    /**
     * Keyed by the first clonePrefixLength characters of each name (the whole name if shorter).
     */
    public static Map<String, Set<String>> binByClone(Iterable<String> seqnames, int clonePrefixLength) {
        Map<String, Set<String>> map = new LinkedHashMap<String, Set<String>>();
        for (String seqname : seqnames) {
            add(map, prefix(seqname, clonePrefixLength), seqname);
        }
        return map;
    }

    /**
     * Keyed by the first clonePrefixLength characters of each read id. The iterator is read to
     * its end but not closed.
     */
    public static <P extends AssembledRead> Map<String, Set<P>> binByClone(StreamingIterator<P> reads, int clonePrefixLength) {
        Map<String, Set<P>> map = new LinkedHashMap<String, Set<P>>();
        while (reads.hasNext()) {
            P read = reads.next();
            add(map, prefix(read.getId(), clonePrefixLength), read);
        }
        return map;
    }

    /**
     * A length at or above the name's length keeps the whole name; a negative length makes
     * substring throw.
     */
    private static String prefix(String name, int length) {
        return name.length() > length ? name.substring(0, length) : name;
    }

    /**
     * The sets are LinkedHashSets, so a repeated value is kept once, at its first position.
     */
    private static <T> void add(Map<String, Set<T>> map, String key, T value) {
        Set<T> set = map.get(key);
        if (set == null) {
            set = new LinkedHashSet<T>();
            map.put(key, set);
        }
        set.add(value);
    }
}
