/*
 * Static helpers for the GLK entities: copying a map's values into a set, and writing FASTA
 * records into a buffer.
 */
package org.veltelix.glk;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class GLKUtil {

	private static final int FASTA_LINE_LENGTH = 60;

	private GLKUtil() {
	}

	/**
	 * The map's values as a new Set, sorted by the comparator, or a plain HashSet when it is
	 * null.
	 */
	public static <K, V> Set<V> getValues(Map<K, V> map, Comparator<? super V> orderByOrNull) {
		// A TreeSet drops values that its comparator ranks equal, so the result can hold fewer
		// values than the map.
		Set<V> values = orderByOrNull == null ? new HashSet<V>() : new TreeSet<V>(orderByOrNull);
		values.addAll(map.values());
		return values;
	}

	/**
	 * Appends ">id" and the bases in lines of 60.
	 */
	public static void appendFASTA(StringBuffer buf, String id, String bases) {
		buf.append('>').append(id).append('\n');
		// Writes full 60-base lines, then whatever is left. For example, 130 bases give lines of
		// 60, 60 and 10; empty bases give only the header line.
		for (int i = 0; i < bases.length(); i += FASTA_LINE_LENGTH) {
			buf.append(bases, i, Math.min(bases.length(), i + FASTA_LINE_LENGTH)).append('\n');
		}
	}
}
