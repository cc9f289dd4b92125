/*
 * Stores one string value per (task, attribute type) pair, using the nested Key as the embedded
 * id. The public constructor builds the key once, and afterwards setValue changes only the value,
 * so an attribute's identity stays fixed. getType, hashCode and equals all read through the key;
 * the key compares its task and type with null-safe equals.
 */
package org.veltelix.glk.ctm;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.veltelix.glk.Attribute;
import org.veltelix.jillion.core.util.ObjectsUtil;

/**
 * A value of a {@link TaskAttributeType} on a {@link Task}, keyed by the (task, type) pair.
 */
@Entity
@Table(name="ctm_task_attribute")
public class TaskAttribute implements Attribute<Task, TaskAttributeType> {

	private Key id;
	private String value;

	protected TaskAttribute(){
	}

	public TaskAttribute(Task task, TaskAttributeType type, String value){
		this();
		this.id = new Key(task, type);
		this.value = value;
	}

	@EmbeddedId
	public Key getId() {
		return id;
	}

	protected void setId(Key id) {
		this.id = id;
	}

	@Override
	@Column(name="value", nullable=false)
	public String getValue() {
		return value;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
	}

	@Override
	@Transient
	public TaskAttributeType getType() {
		// Throws a NullPointerException while the id is unset, as it is after the protected no-arg
		// constructor until the provider sets it.
		return getId().getType();
	}

	@Override
	public int hashCode() {
		// Also dereferences the key, so it needs the id set, as getType does.
		return 31 + getId().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj instanceof TaskAttribute == false)
			return false;
		return ObjectsUtil.nullSafeEquals(getId(), ((TaskAttribute) obj).getId());
	}

	/**
	 * Composite key of a {@link TaskAttribute}.
	 */
	public static class Key implements Serializable {

		private static final long serialVersionUID = 1L;
		private Task task;
		private TaskAttributeType type;

		protected Key(){
		}

		public Key(Task task, TaskAttributeType type){
			this.task = task;
			this.type = type;
		}

		/**
		 * The task is loaded lazily, so reading it needs an open persistence context.
		 */
		@ManyToOne(fetch=FetchType.LAZY)
		@JoinColumn(name="ctm_task_id", nullable=false)
		public Task getTask() {
			return task;
		}

		public void setTask(Task task) {
			this.task = task;
		}

		@ManyToOne(fetch=FetchType.LAZY)
		@JoinColumn(name="ctm_attribute_type_id", nullable=false)
		public TaskAttributeType getType() {
			return type;
		}

		public void setType(TaskAttributeType type) {
			this.type = type;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// With both parts null the result is 31 * (31 * 1 + 0) + 0 = 961. Otherwise each
			// part's own hash, which is id based for the CTM entities, is folded in.
			result = prime * result + ((task == null) ? 0 : task.hashCode());
			result = prime * result + ((type == null) ? 0 : type.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj instanceof Key == false)
				return false;
			Key other = (Key) obj;
			return ObjectsUtil.nullSafeEquals(task, other.task)
					&& ObjectsUtil.nullSafeEquals(type, other.type);
		}
	}
}
