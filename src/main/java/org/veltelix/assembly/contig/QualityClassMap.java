/*
 * Read-only, iterable set of QualityClassRegion values, reachable by index and count.
 */
package org.veltelix.assembly.contig;

public interface QualityClassMap extends Iterable<QualityClassRegion>{

	QualityClassRegion getQualityClassRegion(int i);
	
	int getNumberOfRegions();
}
