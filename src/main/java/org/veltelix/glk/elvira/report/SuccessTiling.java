/*
 * Tiling for CoordinatedSuccess elements; each constructor passes its arguments unchanged to the
 * matching superclass constructor.
 */
package org.veltelix.glk.elvira.report;

import java.util.Collection;
import java.util.List;

public class SuccessTiling extends AbstractCoordinatedTiling<CoordinatedSuccess> {
	
	public SuccessTiling(){
		super();
	}
	
	public SuccessTiling(int minDistance,Collection<CoordinatedSuccess> elements){
		super(minDistance,elements);
	}
	
	public SuccessTiling(List<CoordinatedTilingRow<CoordinatedSuccess>> rows){
		super(rows);
	}

}
