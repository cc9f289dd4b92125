package org.veltelix.assembly.contig.trim;

import org.veltelix.jillion.assembly.AssembledRead;
import org.veltelix.jillion.core.Range;

/**
 * {@code TrimmedPlacedRead} is a placed read
 * of the given type that has a subrange that
 * can be used as the trim range for that read.
 * @param <T> The type of read represented by this placed read.
 */
public interface TrimmedPlacedRead<T extends AssembledRead> 
											extends Comparable<TrimmedPlacedRead<T>>{
	/**
	 * Get the underlying read that this
	 * trim is for.
	 * @return the underlying read.
	 */
	T getRead();
	
	/**
	 * Get the trim range for the underlying read.
	 * @return the trim range as a {@link Range}.
	 */
	Range getNewTrimRange();
}
