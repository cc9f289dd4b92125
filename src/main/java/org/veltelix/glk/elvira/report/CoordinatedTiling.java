/*
 * Concrete tiling that exposes the greedy-packing, prebuilt-row and empty constructors of its base
 * class unchanged.
 */
package org.veltelix.glk.elvira.report;

import java.util.List;

import org.veltelix.glk.Coordinated;

public class CoordinatedTiling<T extends Coordinated> extends AbstractCoordinatedTiling<T> {
	public CoordinatedTiling(){
		super();
	}
	public CoordinatedTiling(int minDistance, List<T> elements){
		super(minDistance, elements);
	}
	
	public CoordinatedTiling(List<CoordinatedTilingRow<T>> rows){
		super(rows);
	}

}
