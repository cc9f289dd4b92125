/*
 * Maps one extent type row. The mapping never updates its id or its unique name after insert, and
 * the row also has an optional description. Hibernate uses the no-argument constructor and the
 * protected setters. The three-argument constructor sets all fields directly, id included.
 * Equality is by name, so an instance built by hand equals a loaded row of the same name whatever
 * its id.
 */
package org.veltelix.glk;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.veltelix.jillion.core.util.ObjectsUtil;

/**
 * A row of Extent_Type. The name is the Extent discriminator (BAC, SAMPLE, ...). These rows are
 * fixed: the code looks them up by name and never creates them.
 */
@Entity
@Table(name = "Extent_Type")
public class ExtentType {

	private int id;
	private String name;
	private String description;

	public ExtentType() {
	}

	public ExtentType(int id, String name, String description) {
		this.id = id;
		this.name = name;
		this.description = description;
	}

	@Id
	@Column(name = "Extent_Type_id", unique = true, nullable = false, insertable = true, updatable = false)
	public int getId() {
		return id;
	}

	protected void setId(int id) {
		this.id = id;
	}

	@Column(name = "type", unique = true, nullable = false, insertable = true, updatable = false)
	public String getName() {
		return name;
	}

	protected void setName(String name) {
		this.name = name;
	}

	@Column(name = "description", nullable = true)
	protected String getDescription() {
		return description;
	}

	protected void setDescription(String description) {
		this.description = description;
	}

	/**
	 * By name only.
	 */
	@Override
	public int hashCode() {
		return getName() == null ? 0 : getName().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ExtentType)) {
			return false;
		}
		// Compares names through the null-aware helper, so this works the same way on instances
		// that have no name.
		return ObjectsUtil.nullSafeEquals(getName(), ((ExtentType) obj).getName());
	}

	@Override
	public String toString() {
		// Returns null while the name is unset.
		return getName();
	}
}
