/*
 * Maps one extent attribute type row: an integer id and a unique name, neither of which the
 * mapping updates after insert. It is the key type of extent attribute maps. It also sorts by name
 * for ordered output, while hashing and equality use the id.
 */
package org.veltelix.glk;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A row of ExtentAttributeType: a named type that the code looks up by name and never creates. Equal by
 * id, which Hibernate sets before the name, so a type can be a map key while an extent's attributes load.
 */
@Entity
@Table(name = "ExtentAttributeType")
public class ExtentAttributeType implements AttributeType, Comparable<ExtentAttributeType> {

	private int id;
	private String name;

	public ExtentAttributeType() {
	}

	@Id
	@Column(name = "ExtentAttributeType_id", unique = true, nullable = false, insertable = true, updatable = false)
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

	/**
	 * By name.
	 */
	@Override
	public int compareTo(ExtentAttributeType o) {
		// Unlike equality, this ordering reads the name, so it throws on a type whose name is
		// still null.
		return getName().compareTo(o.getName());
	}

	@Override
	public int hashCode() {
		// Uses the id, like equals, so two instances that were never loaded both have id 0 and
		// count as equal.
		return id;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ExtentAttributeType)) {
			return false;
		}
		return id == ((ExtentAttributeType) obj).getId();
	}

	@Override
	public String toString() {
		return getName();
	}
}
