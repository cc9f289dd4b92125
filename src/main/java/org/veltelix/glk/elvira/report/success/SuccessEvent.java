/*
 * Holds one read's outcome for listeners: the read, its direction, whether it succeeded, and a
 * bin. Listeners use the bin to group results into separate output files. Values are set once in
 * the constructor and have no setters.
 */
package org.veltelix.glk.elvira.report.success;

import org.veltelix.glk.SequenceDirection;
import org.veltelix.glk.SequenceRead;

public class SuccessEvent {

	private SequenceDirection direction;
	private boolean success;
	private SequenceRead source;
	private String bin;
	
	public SuccessEvent(SequenceRead source, SequenceDirection direction, boolean success, String bin){
		this.source = source;
		this.direction = direction;
		this.success =success;
		this.bin =bin;
	}
	/**
	 * @return the direction
	 */
	public SequenceDirection getDirection() {
		return direction;
	}
	/**
	 * @return the success
	 */
	public boolean isSuccess() {
		return success;
	}
	/**
	 * @return the source
	 */
	public SequenceRead getSource() {
		return source;
	}
	
	/**
	 * @return the bin
	 */
	public String getBin(){
		return bin;
	}
}
