/*
 * Entity for an access level, made of an id assigned outside this code, a description and a
 * numeric level. All three are filled by the provider through protected setters. It does not
 * override equals or hashCode, so instances compare by identity.
 */
package org.veltelix.glk.ctm;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * An access level of CTM {@link User}s; a higher level includes the lower ones.
 */
@Entity
@Table(name="ctm_access")
public class Access {

	private int id;
	private String description;
	private int level;

	public Access(){
	}

	@Id
	@Column(name="ctm_access_id", nullable=false)
	public int getId() {
		return id;
	}

	protected void setId(int id) {
		this.id = id;
	}

	@Column(name="description", nullable=false)
	public String getDescription() {
		return description;
	}

	protected void setDescription(String description) {
		this.description = description;
	}

	@Column(name="access_level", nullable=false)
	public int getLevel() {
		return level;
	}

	protected void setLevel(int level) {
		this.level = level;
	}
}
