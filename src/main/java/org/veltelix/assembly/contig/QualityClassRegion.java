package org.veltelix.assembly.contig;

/**
 * A region of a contig with one {@link QualityClass} (see {@link QualityClassMap}).
 */
public interface QualityClassRegion {
}
