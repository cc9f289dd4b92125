/*
 * Success counts tied to a coordinate span whose end can be reset.
 */
package org.veltelix.glk.elvira.report;

import org.veltelix.glk.Coordinated;

public interface CoordinatedSuccess extends Coordinated, Success{
	void setEndCoordinate(Long endCoordinate);
}
