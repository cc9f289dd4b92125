/*
 * Base entity for CTM attribute types, with a database-generated id and a required name.
 * Subclasses share its single table. Equality and hashing use only the id. So every unsaved
 * instance (id 0) equals every other, and an instance's hash changes once its id is assigned at
 * insert.
 */
package org.veltelix.glk.ctm;

import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;

import org.veltelix.glk.AttributeType;

/**
 * Root of the CTM attribute types: reference and task attribute types share one table and
 * are told apart by the "attribute_of" column ("reference" or "task").
 */
@Entity
@Table(name="ctm_attribute_type")
@Inheritance(strategy=InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name="attribute_of", discriminatorType=DiscriminatorType.STRING)
public abstract class AbstractAttributeType implements AttributeType {

	private int id;
	private String name;

	public AbstractAttributeType(){
	}

	public AbstractAttributeType(int id, String name){
		// Sets the name through this(name) and then the id, for building instances whose row id is
		// already known.
		this(name);
		setId(id);
	}

	public AbstractAttributeType(String name){
		setName(name);
	}

	@Id
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	@Column(name="ctm_attribute_type_id", nullable=false)
	public int getId() {
		return id;
	}

	protected void setId(int id) {
		this.id = id;
	}

	@Override
	@Column(name="name", nullable=false)
	public String getName() {
		return name;
	}

	protected void setName(String name) {
		this.name = name;
	}

	@Override
	public int hashCode() {
		// Returns 31 plus the id, so id 0 before insert gives 31 and id 5 gives 36. An unsaved
		// instance put in a hash set is not found there after saving.
		return 31 + getId();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj instanceof AbstractAttributeType == false)
			return false;
		// Compares only ids, across every subclass. In the one shared table an id names a single
		// row whatever its subtype.
		return getId() == ((AbstractAttributeType) obj).getId();
	}

	@Override
	public String toString() {
		return getName();
	}
}
