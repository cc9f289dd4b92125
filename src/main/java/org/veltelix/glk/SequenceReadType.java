/*
 * Entity for a named read type whose integer id is not generated, so each row must be inserted
 * with its id already set. The only constructor leaves both fields unset, and the setters are
 * protected, so the persistence provider fills them on load. Equality and hashing go by name
 * alone.
 */
package org.veltelix.glk;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.veltelix.jillion.core.util.ObjectsUtil;

/**
 * A row of SequenceReadType: a named type that the code looks up by name and never creates. Equal by name.
 */
@Entity
@Table(name = "SequenceReadType")
public class SequenceReadType implements AttributeType {

	private int id;
	private String name;

	public SequenceReadType() {
	}

	@Id
	@Column(name = "SequenceReadType_id", unique = true, nullable = false, insertable = true, updatable = false)
	public int getId() {
		return id;
	}

	protected void setId(int id) {
		this.id = id;
	}

	@Override
	@Column(name = "type", unique = true, nullable = false, insertable = true, updatable = false)
	public String getName() {
		return name;
	}

	protected void setName(String name) {
		this.name = name;
	}

	@Override
	public int hashCode() {
		// A null name hashes to 0, which agrees with equals treating two unnamed instances as
		// equal.
		return getName() == null ? 0 : getName().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof SequenceReadType)) {
			return false;
		}
		return ObjectsUtil.nullSafeEquals(getName(), ((SequenceReadType) obj).getName());
	}

	@Override
	public String toString() {
		return getName();
	}
}
