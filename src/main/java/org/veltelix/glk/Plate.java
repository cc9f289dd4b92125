/*
 * Maps a plate row with a generated EUID id, a unique name, an optional description and its wells.
 * The wells' plate property owns the link, and every JPA operation on a plate cascades to its
 * wells. addWell keeps both sides of the link in step before a well enters the hashed set.
 */
package org.veltelix.glk;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;
import org.veltelix.jillion.core.util.ObjectsUtil;

/**
 * A named plate of wells. Equal by name.
 */
@Entity
@Table(name = "Plate")
public class Plate {

	private EUID id;
	private String name;
	private String description;
	/**
	 * Starts empty so wells can be added to a new plate. On load, Hibernate replaces it through
	 * setWells.
	 */
	private Set<Well> wells = new HashSet<Well>();

	public Plate() {
	}

	public Plate(String name) {
		this.name = name;
	}

	@Id
	@Type(type = "org.veltelix.glk.hibernate.EUIDUserType")
	@GeneratedValue(generator = "EUID")
	@GenericGenerator(name = "EUID", strategy = "org.veltelix.glk.hibernate.EUIDGenerator")
	@Column(name = "Plate_id", unique = true, nullable = false, insertable = true, updatable = false)
	public EUID getId() {
		return id;
	}

	protected void setId(EUID id) {
		this.id = id;
	}

	@Column(name = "name", unique = true, nullable = false)
	public String getName() {
		return name;
	}

	protected void setName(String name) {
		this.name = name;
	}

	@Column(name = "description", nullable = true)
	public String getDescription() {
		return description;
	}

	protected void setDescription(String description) {
		this.description = description;
	}

	/**
	 * mappedBy makes each well's plate property own the link. Adding to this set alone, without
	 * setting the well's plate, stores no link.
	 */
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "plate")
	public Set<Well> getWells() {
		return wells;
	}

	protected void setWells(Set<Well> wells) {
		this.wells = wells;
	}

	/**
	 * Sets the well's plate to this one first, since the well's hash depends on it.
	 */
	public void addWell(Well well) {
		well.setPlate(this);
		// A well that is already present by Well's equality is not added again.
		getWells().add(well);
	}

	@Override
	public int hashCode() {
		// Uses the name, not the generated id, so the hash is the same before and after the plate
		// is saved.
		return getName() == null ? 0 : getName().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Plate)) {
			return false;
		}
		return ObjectsUtil.nullSafeEquals(getName(), ((Plate) obj).getName());
	}

	@Override
	public String toString() {
		return getName();
	}
}
