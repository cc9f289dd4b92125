/*
 * Looks up the ReadTrim entry for a given read id.
 */
package org.veltelix.assembly.contig.trim;

public interface ReadTrimMap {
	ReadTrim getReadTrimFor(String readId);
}
