/*
 * Exposes a read's id and its trim Range for each TrimType.
 */
package org.veltelix.assembly.contig.trim;

import org.veltelix.jillion.core.Range;

public interface ReadTrim {

	String getReadId();
	
	Range getTrimRange(TrimType type);
}
