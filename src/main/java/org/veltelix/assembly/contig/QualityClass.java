package org.veltelix.assembly.contig;

/**
 * The quality class assigned to a region of a contig (see {@link QualityClassComputer}).
 */
public interface QualityClass {
}
