/*
 * Defines a writer that outputs one coverage map of range-bearing elements per write call and is
 * closed when done.
 */
package org.veltelix.elvira.coverage.writer;

import java.io.Closeable;
import java.io.IOException;

import org.veltelix.jillion.assembly.util.coverage.CoverageMap;
import org.veltelix.jillion.core.Rangeable;

public interface CoverageWriter<T extends Rangeable> extends Closeable{

	void write(CoverageMap<T> coverageMap) throws IOException;
}
