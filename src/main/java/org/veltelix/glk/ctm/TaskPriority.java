/*
 * Priority levels in ascending urgency; getHigherPriorities relies on declaration order, so medium
 * yields [high, critical].
 */
package org.veltelix.glk.ctm;

import java.util.ArrayList;
import java.util.List;

public enum TaskPriority implements Comparable<TaskPriority>{
	low,
	medium,
	high,
	critical;
	
	public List<TaskPriority> getHigherPriorities(){
		List<TaskPriority> priorities = new ArrayList<TaskPriority>();
		for(TaskPriority p : values()){
			if(this.ordinal() < p.ordinal()){
				priorities.add(p);
			}
		}
		return priorities;
	}
}
