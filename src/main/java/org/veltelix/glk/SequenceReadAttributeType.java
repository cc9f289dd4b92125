/*
 * Entity for a named kind of sequence-read attribute, with a database-generated integer id and a
 * unique name that is never updated. Equality and hashing use only the name. So an unsaved
 * instance made with the name constructor already equals the stored row of that name, before any
 * id is assigned.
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
 * A row of SequenceReadAttributeType: a named type. Equal by name.
 */
@Entity
@Table(name = "SequenceReadAttributeType")
public class SequenceReadAttributeType implements AttributeType {

	private int id;
	private String name;

	public SequenceReadAttributeType() {
	}

	public SequenceReadAttributeType(String name) {
		this.name = name;
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "SequenceReadAttributeType_id", unique = true, nullable = false, insertable = true, updatable = false)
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
		if (!(obj instanceof SequenceReadAttributeType)) {
			return false;
		}
		return ObjectsUtil.nullSafeEquals(getName(), ((SequenceReadAttributeType) obj).getName());
	}

	@Override
	public String toString() {
		// Returns null for an instance built with the no-arg constructor and never given a name.
		return getName();
	}
}
