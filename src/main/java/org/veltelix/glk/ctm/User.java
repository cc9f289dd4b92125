/*
 * Maps a CTM user row as a JPA entity whose id, name and access level are set by the persistence
 * provider through protected setters. Equality and hashCode use only the id, and toString returns
 * the name.
 */
package org.veltelix.glk.ctm;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A CTM user, found by login name; tasks and history entries point at it.
 */
@Entity
@Table(name="ctm_user")
public class User {

	private int id;
	private String name;
	private Access access;

	public User(){
	}

	@Id
	@Column(name="ctm_user_id", nullable=false)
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

	/**
	 * Access is fetched lazily, so calling getAccess outside an open persistence context may fail
	 * to load it; the name and id are plain columns.
	 */
	@ManyToOne(fetch=FetchType.LAZY)
	@JoinColumn(name="ctm_access_id", nullable=false)
	public Access getAccess() {
		return access;
	}

	protected void setAccess(Access access) {
		this.access = access;
	}

	@Override
	public int hashCode() {
		return 31 + getId();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj instanceof User == false)
			return false;
		return getId() == ((User) obj).getId();
	}

	@Override
	public String toString() {
		return getName();
	}
}
