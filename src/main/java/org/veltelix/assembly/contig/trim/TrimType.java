package org.veltelix.assembly.contig.trim;

/**
 * The kinds of trimming a read can have; a {@link ReadTrim} holds one range per kind.
 */
public enum TrimType {
}
