/*
 * Entity for a named trim sequence with its bases, a direction stored as a one-letter code, the
 * cloning systems that list it, and a map of typed string attributes. The map owns
 * TrimSequenceAttribute rows. setAttribute updates or adds, the clear methods remove, and the
 * cascade settings carry these map changes to the database on save, including deleting removed
 * entries. The cloning-system side owns the many-to-many, so changing only this set writes
 * nothing. Equality and hashing use the name only.
 */
package org.veltelix.glk;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.MapKey;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;
import org.veltelix.jillion.core.util.ObjectsUtil;

/**
 * A named primer sequence with a direction and attributes (coordinate, region, ...). Equal by
 * name.
 */
@Entity
@Table(name = "TrimSequence")
public class TrimSequence
implements Attributable<TrimSequence, TrimSequenceAttribute, TrimSequenceAttributeType>
{
	/**
	 * Assigned by the EUID generator when the row is inserted, and null until then.
	 */
	private EUID id;
	private String name;
	/**
	 * Holds the code string rather than the enum, so that is what the column stores. getDirection
	 * converts it again on each call.
	 */
	private String direction;
	private String sequence;
	private Set<CloningSystem> cloningSystems = new HashSet<CloningSystem>();
	/**
	 * Starts empty so attributes can be set on a new, unsaved sequence. The provider may replace
	 * this map through setAttributeMap on load.
	 */
	private Map<TrimSequenceAttributeType, TrimSequenceAttribute> attributes = new HashMap<TrimSequenceAttributeType, TrimSequenceAttribute>();

	public TrimSequence() {
	}

	public TrimSequence(String name, SequenceDirection direction, String sequence) {
		this.name = name;
		// Stores direction.getCode(), so passing a null direction throws a NullPointerException
		// here.
		this.direction = direction.getCode();
		this.sequence = sequence;
	}

	@Id
	@Type(type = "org.veltelix.glk.hibernate.EUIDUserType")
	@GeneratedValue(generator = "EUID")
	@GenericGenerator(name = "EUID", strategy = "org.veltelix.glk.hibernate.EUIDGenerator")
	@Column(name = "TrimSequence_id", unique = true, nullable = false, insertable = true, updatable = false)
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

	/**
	 * The one-letter code of the direction.
	 */
	@Column(name = "direction", nullable = false)
	protected String getDirectionCode() {
		return direction;
	}

	protected void setDirectionCode(String direction) {
		this.direction = direction;
	}

	@Transient
	public SequenceDirection getDirection() {
		// Rebuilt from the stored code on every call through SequenceDirection.forString. What
		// comes back for an unknown code depends on that method.
		return SequenceDirection.forString(getDirectionCode());
	}

	@Column(name = "sequence", nullable = false)
	public String getSequence() {
		return sequence;
	}

	protected void setSequence(String sequence) {
		this.sequence = sequence;
	}

	@ManyToMany(mappedBy = "trimSequences", fetch = FetchType.LAZY)
	public Set<CloningSystem> getCloningSystems() {
		return cloningSystems;
	}

	protected void setCloningSystems(Set<CloningSystem> cloningSystems) {
		this.cloningSystems = cloningSystems;
	}

	/**
	 * mappedBy "id.trimSequence" points at the owner inside the attribute's composite key, and
	 * MapKey "id.type" keys the map by that key's type. So each map key equals its value's
	 * getType(). DELETE_ORPHAN deletes the row of any entry removed from the map.
	 */
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "id.trimSequence")
	@MapKey(name = "id.type")
	@org.hibernate.annotations.Cascade({org.hibernate.annotations.CascadeType.SAVE_UPDATE, org.hibernate.annotations.CascadeType.DELETE_ORPHAN})
	protected Map<TrimSequenceAttributeType, TrimSequenceAttribute> getAttributeMap() {
		return attributes;
	}

	protected void setAttributeMap(Map<TrimSequenceAttributeType, TrimSequenceAttribute> attributes) {
		this.attributes = attributes;
	}

	@Override
	public boolean hasAttribute(TrimSequenceAttributeType type) {
		return getAttributeMap().containsKey(type);
	}

	@Override
	public TrimSequenceAttribute getAttribute(TrimSequenceAttributeType type) {
		return getAttributeMap().get(type);
	}

	@Override
	@Transient
	public Set<TrimSequenceAttribute> getAllAttributes() {
		return getAllAttributes(null);
	}

	@Override
	public Set<TrimSequenceAttribute> getAllAttributes(Comparator<TrimSequenceAttribute> orderBy) {
		// The no-argument form passes a null comparator through to GLKUtil.getValues.
		return GLKUtil.getValues(getAttributeMap(), orderBy);
	}

	/**
	 * An existing attribute is updated in place, as in Extent.
	 */
	@Override
	public void setAttribute(TrimSequenceAttributeType type, String value) {
		// Updating in place keeps the existing attribute entity. No second object with the same
		// composite key is created in the session.
		if (hasAttribute(type)) {
			getAttribute(type).setValue(value);
		} else {
			// The new attribute's key holds this sequence and this type, matching the map key it
			// is stored under.
			getAttributeMap().put(type, new TrimSequenceAttribute(this, type, value));
		}
	}

	@Override
	public void clearAttribute(TrimSequenceAttributeType type) {
		// Removing a type that is not present does nothing. A removed entry's row is deleted on
		// flush as an orphan.
		getAttributeMap().remove(type);
	}

	@Override
	public void clearAllAttributes() {
		getAttributeMap().clear();
	}

	@Override
	public void copyAttributes(TrimSequence source) {
		// Copies values, not attribute objects: each entry updates or creates an attribute owned
		// by this sequence. Types missing from the source are left unchanged. Copying a sequence
		// onto itself only sets each value to itself.
		for (TrimSequenceAttribute attr : source.getAttributeMap().values()) {
			setAttribute(attr.getType(), attr.getValue());
		}
	}

	@Override
	public int hashCode() {
		// Depends on the name, not the generated id, so the hash stays stable across insertion. A
		// name changed through setName while the sequence sits in a hash set leaves it in the
		// wrong bucket.
		return getName() == null ? 0 : getName().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TrimSequence)) {
			return false;
		}
		return ObjectsUtil.nullSafeEquals(getName(), ((TrimSequence) obj).getName());
	}

	@Override
	public String toString() {
		return getName();
	}
}
