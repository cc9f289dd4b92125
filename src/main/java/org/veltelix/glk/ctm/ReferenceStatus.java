/*
 * Maps a fixed lookup table of reference statuses as a JPA entity whose mapping annotations sit on
 * the getters, so the persistence provider fills the protected setters. Equality and hashCode use
 * only the id, and toString gives the name. For example, two loaded instances with id 3 are equal
 * whatever their names hold.
 */
package org.veltelix.glk.ctm;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A CTM status a sample's {@link Reference} can be in ("Published", "Assembly", ...).
 * The rows are fixed; the code looks them up by name.
 */
@Entity
@Table(name="ctm_reference_status")
public class ReferenceStatus {

	private int id;
	private String name;

	public ReferenceStatus(){
	}

	@Id
	@Column(name="ctm_reference_status_id", nullable=false)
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
		if (obj instanceof ReferenceStatus == false)
			return false;
		return getId() == ((ReferenceStatus) obj).getId();
	}

	@Override
	public String toString() {
		return getName();
	}
}
