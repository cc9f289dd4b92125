/*
 * Entity for a named kind of trim-sequence attribute, with a database-generated integer id and a
 * unique name that is never updated. Equality and hashing use only the name. That lets a type
 * built with the name constructor serve as a key into TrimSequence's attribute map before it is
 * saved.
 */
package org.veltelix.glk;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.veltelix.jillion.core.util.ObjectsUtil;

/**
 * A row of TrimSequenceAttributeType: a named type. Equal by name.
 */
@Entity
@Table(name = "TrimSequenceAttributeType")
public class TrimSequenceAttributeType implements AttributeType {

	private int id;
	private String name;

	public TrimSequenceAttributeType() {
	}

	public TrimSequenceAttributeType(String name) {
		this.name = name;
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "TrimSequenceAttributeType_id", unique = true, nullable = false, insertable = true, updatable = false)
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
		return getName() == null ? 0 : getName().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TrimSequenceAttributeType)) {
			return false;
		}
		return ObjectsUtil.nullSafeEquals(getName(), ((TrimSequenceAttributeType) obj).getName());
	}

	@Override
	public String toString() {
		// Returns null if no name was ever set.
		return getName();
	}
}
