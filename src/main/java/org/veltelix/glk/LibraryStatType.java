/*
 * Maps one statistic type row with an integer id and a unique name, neither of which the mapping
 * updates after insert. Hash and equality read only the name. Types loaded in different sessions
 * therefore match, which LibraryStatId depends on when it compares keys.
 */
package org.veltelix.glk;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.veltelix.jillion.core.util.ObjectsUtil;

/**
 * A row of Library_Stats_Template: a named type that the code looks up by name and never creates. Equal by name.
 */
@Entity
@Table(name = "Library_Stats_Template")
public class LibraryStatType {

	private int id;
	private String name;

	public LibraryStatType() {
	}

	@Id
	@Column(name = "Library_Stats_Template_id", unique = true, nullable = false, insertable = true, updatable = false)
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

	@Override
	public int hashCode() {
		// A null name hashes to 0.
		return getName() == null ? 0 : getName().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof LibraryStatType)) {
			return false;
		}
		return ObjectsUtil.nullSafeEquals(getName(), ((LibraryStatType) obj).getName());
	}

	@Override
	public String toString() {
		// Returns null while the name is unset.
		return getName();
	}
}
