/*
 * A mutable description of changes to apply to a task. Each value has a getter and a fluent setter
 * that returns this, so calls chain. Scalar values stay null until set. The attribute list and map
 * start empty, and equals and hashCode cover all six values.
 */
package org.veltelix.glk.ctm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.veltelix.jillion.core.util.ObjectsUtil;

public class TaskUpdate {

	private String comment;
	private User assignedTo;
	private TaskPriority priority;
	private TaskStatus status;
	
	
	/**
	 * Both collections start empty and can never become null, because their setters ignore null
	 * arguments.
	 */
	private List<TaskAttributeType> removeAttributes = new ArrayList<TaskAttributeType>();
	private Map<TaskAttributeType, String> updateAttributes = new HashMap<TaskAttributeType, String>();
	
	public String comment(){
		return comment;
	}
	
	public TaskUpdate comment(String comment){
		this.comment = comment;
		return this;
	}
	
	public User assignedTo(){
		return assignedTo;
	}
	
	public TaskUpdate assignedTo(User assignedTo){
		this.assignedTo = assignedTo;
		return this;
	}
	
	public TaskPriority priority(){
		return priority;
	}
	
	public TaskUpdate priority(TaskPriority priority){
		this.priority = priority;
		return this;
	}
	
	public TaskStatus status(){
		return status;
	}
	
	public TaskUpdate status(TaskStatus status){
		this.status = status;
		return this;
	}
	
	/**
	 * The result is a read-only view of the current list. A later removeAttributes(list) call
	 * swaps in a new list, so views taken earlier keep showing the old contents.
	 */
	public List<TaskAttributeType> removeAttributes(){
		return Collections.unmodifiableList(removeAttributes);
	}
	
	/**
	 * The argument is copied, so later changes to the caller's list do not leak in. Null keeps the
	 * previous list instead of clearing it.
	 */
	public TaskUpdate removeAttributes(List<TaskAttributeType> remove){
		if(remove !=null){
			removeAttributes = new ArrayList<TaskAttributeType>(remove);
		}
		return this;
	}
	
	public Map<TaskAttributeType, String> updateAttributes(){
		return Collections.unmodifiableMap(updateAttributes);
	}
	
	public TaskUpdate updateAttributes(Map<TaskAttributeType, String> update){
		if(update !=null){
			// The same copying applies here, and null also leaves the current map unchanged.
			updateAttributes = new HashMap<TaskAttributeType,String>(update);
		}
		return this;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + 
					((assignedTo == null) ? 0 : assignedTo.hashCode());
		result = prime * result + ((comment == null) ? 0 : comment.hashCode());
		result = prime * result + ((priority == null) ? 0 : priority.hashCode());
		
		result = prime * result + removeAttributes.hashCode();
		result = prime * result + ((status == null) ? 0 : status.hashCode());
		result = prime * result + updateAttributes.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof TaskUpdate))
			return false;
		TaskUpdate other = (TaskUpdate) obj;
		// The unmodifiable views returned by the accessors delegate equals to the wrapped
		// collections, so this stays consistent with hashCode, which reads the fields directly.
		return ObjectsUtil.nullSafeEquals(assignedTo(), other.assignedTo()) &&
			ObjectsUtil.nullSafeEquals(comment(), other.comment()) &&
				ObjectsUtil.nullSafeEquals(priority(), other.priority())&&
					ObjectsUtil.nullSafeEquals(status(), other.status()) &&
				ObjectsUtil.nullSafeEquals(removeAttributes(), other.removeAttributes()) &&
					ObjectsUtil.nullSafeEquals(updateAttributes(), other.updateAttributes());
	}
	
	
}
