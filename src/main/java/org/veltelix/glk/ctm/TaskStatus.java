/*
 * Maps the fixed task status lookup table as a JPA entity with annotated getters and protected
 * setters for the provider. Equality and hashCode depend on the id alone, and toString returns the
 * name, so statuses print as their names in logs and reports.
 */
package org.veltelix.glk.ctm;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Status of a CTM {@link Task} ("Assigned", ...); fixed rows looked up by name.
 */
@Entity
@Table(name="ctm_task_status")
public class TaskStatus {

	private int id;
	private String name;

	public TaskStatus(){
	}

	@Id
	@Column(name="ctm_task_status_id", nullable=false)
	public int getId() {
		return id;
	}

	protected void setId(int id) {
		this.id = id;
	}

	@Column(name="name", nullable=false)
	public String getName() {
		return name;
	}

	protected void setName(String name) {
		this.name = name;
	}

	@Override
	public int hashCode() {
		return 31 + getId();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj instanceof TaskStatus == false)
			return false;
		return getId() == ((TaskStatus) obj).getId();
	}

	@Override
	public String toString() {
		return getName();
	}
}
