/*
 * Declares a closeable collector of coverage maps, each added under a name.
 */
package org.veltelix.elvira.coverage.writer;

import java.io.Closeable;

import org.veltelix.jillion.assembly.util.coverage.CoverageMap;
import org.veltelix.jillion.core.Rangeable;

public interface MultipleCoverageWriter<T extends Rangeable> extends Closeable{

	void add(String name, CoverageMap<T> coverageMap);
}
