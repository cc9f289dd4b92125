package org.veltelix.glk.ctm;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * <code>TaskAttributeType</code> is a type of Attribute
 * for a {@link Task}.
 *
 */
@Entity
@DiscriminatorValue("task")
public class TaskAttributeType extends AbstractAttributeType  {
	
	/**
	 * No-argument constructor for the persistence layer; rows with the discriminator "task" load
	 * as this type.
	 */
	public TaskAttributeType(){
		
	}

	public TaskAttributeType(int id, String name) {
		super(id,name);
	}

	public TaskAttributeType(String name) {
		super(name);
	}

	

}
