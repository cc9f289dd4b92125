/*
 * Maps one read row linking a sequence name to its extent, read type, strand, optional well and
 * typed attributes. The constructor copies the name from the given sequence and turns the
 * direction into a strand code. Otherwise Hibernate fills the fields through the protected
 * setters. Attributes sit in a map keyed by type, and the map's cascades save them and delete
 * removed entries. Identity is the read name alone, so two reads with the same name are equal
 * whatever their ids or extents.
 */
package org.veltelix.glk;

import java.io.Serializable;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapKey;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;
import org.hibernate.annotations.Type;
import org.veltelix.jillion.core.util.ObjectsUtil;

/**
 * A read of an Extent: a row of SequenceRead that links a sequence (by seq_name) to its extent,
 * with a read type, a strand and, if known, the well it came from.
 */
@Entity
@Table(name = "SequenceRead")
public class SequenceRead
implements Attributable<SequenceRead, SequenceReadAttribute, SequenceReadAttributeType>, Serializable
{
	/**
	 * Serializable because Hibernate builds a copy of the seq_name key as an instance of this
	 * class when GlkSequence and AssemblySequenceRead join on it.
	 */
	private static final long serialVersionUID = 1L;
	private EUID id;
	private String sequenceName;
	private GlkSequence sequence;
	private Extent extent;
	private SequenceReadType type;
	private String strand;
	private Well well;
	/**
	 * Starts empty so attributes can be set on a new read before it is saved. On load, Hibernate
	 * replaces it through setAttributeMap.
	 */
	private Map<SequenceReadAttributeType, SequenceReadAttribute> attributes = new HashMap<SequenceReadAttributeType, SequenceReadAttribute>();

	public SequenceRead() {
	}

	public SequenceRead(GlkSequence seq, Extent extent, SequenceReadType type, SequenceDirection dir) {
		this.sequence = seq;
		// The name needs its own field because it is the stored seq_name column. A formula-joined
		// association is never written, so this field is what gets saved. A null seq throws here.
		this.sequenceName = seq.getName();
		this.extent = extent;
		this.type = type;
		// A null dir throws here. The stored strand is the one-letter code; for example, FORWARD
		// becomes "F".
		this.strand = dir.convertToStrand();
	}

	@Id
	@Type(type = "org.veltelix.glk.hibernate.EUIDUserType")
	@GeneratedValue(generator = "EUID")
	@GenericGenerator(name = "EUID", strategy = "org.veltelix.glk.hibernate.EUIDGenerator")
	@Column(name = "SequenceRead_id", unique = true, nullable = false, insertable = true, updatable = false)
	public EUID getId() {
		return id;
	}

	protected void setId(EUID id) {
		this.id = id;
	}

	/**
	 * The read's name, which the sequence and asmbl_link rows join on.
	 */
	@Column(name = "seq_name", unique = true, nullable = false)
	protected String getSequenceName() {
		return sequenceName;
	}

	protected void setSequenceName(String sequenceName) {
		this.sequenceName = sequenceName;
	}

	/**
	 * Found by name through a formula that gives the sequence's id, so that the name stays the
	 * only property of this class on seq_name (GlkSequence and AssemblySequenceRead join on it).
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumnsOrFormulas({ @JoinColumnOrFormula(formula = @JoinFormula(
		value = "(select s.id from sequence s where s.seq_name = seq_name)", referencedColumnName = "id")) })
	public GlkSequence getSequence() {
		return sequence;
	}

	protected void setSequence(GlkSequence sequence) {
		this.sequence = sequence;
	}

	@Transient
	public String getName() {
		// Transient alias for the seq_name value. Hash, equals and toString all go through it.
		return getSequenceName();
	}

	/**
	 * Eager, so the extent loads together with the read. Persisting a read whose extent is new
	 * also persists that extent.
	 */
	@ManyToOne(cascade = CascadeType.PERSIST, fetch = FetchType.EAGER)
	@JoinColumn(name = "Extent_id", nullable = false)
	public Extent getExtent() {
		return extent;
	}

	public void setExtent(Extent extent) {
		this.extent = extent;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "SequenceReadType_id", nullable = false)
	public SequenceReadType getType() {
		return type;
	}

	protected void setType(SequenceReadType type) {
		this.type = type;
	}

	/**
	 * The strand column holds SequenceDirection.convertToStrand().
	 */
	@Column(name = "strand", nullable = true)
	protected String getStrand() {
		return strand;
	}

	protected void setStrand(String strand) {
		this.strand = strand;
	}

	@Transient
	public SequenceDirection getDirection() {
		// Parses the stored code back into a direction. A null or unrecognised strand gives
		// UNKNOWN.
		return SequenceDirection.forString(getStrand());
	}

	/**
	 * May be null. No foreign key: wells are cleaned out before reads.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "Well_id", nullable = true)
	public Well getWell() {
		return well;
	}

	protected void setWell(Well well) {
		this.well = well;
	}

	/**
	 * The attribute's id.sequenceRead path owns the link, and id.type is the map key, so each type
	 * appears at most once per read.
	 */
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "id.sequenceRead")
	@MapKey(name = "id.type")
	@org.hibernate.annotations.Cascade({org.hibernate.annotations.CascadeType.SAVE_UPDATE, org.hibernate.annotations.CascadeType.DELETE_ORPHAN})
	protected Map<SequenceReadAttributeType, SequenceReadAttribute> getAttributeMap() {
		return attributes;
	}

	protected void setAttributeMap(Map<SequenceReadAttributeType, SequenceReadAttribute> attributes) {
		this.attributes = attributes;
	}

	@Override
	public boolean hasAttribute(SequenceReadAttributeType type) {
		return getAttributeMap().containsKey(type);
	}

	@Override
	public SequenceReadAttribute getAttribute(SequenceReadAttributeType type) {
		// Returns null for a type this read has no value for.
		return getAttributeMap().get(type);
	}

	@Override
	@Transient
	public Set<SequenceReadAttribute> getAllAttributes() {
		// A null comparator gives an unordered HashSet. The set is a new copy, so adding to it or
		// removing from it leaves the read's attributes unchanged.
		return getAllAttributes(null);
	}

	@Override
	public Set<SequenceReadAttribute> getAllAttributes(Comparator<SequenceReadAttribute> orderBy) {
		// Delegates to GLKUtil.getValues. With a comparator, attributes that it ranks equal
		// collapse into one.
		return GLKUtil.getValues(getAttributeMap(), orderBy);
	}

	/**
	 * An existing attribute is updated in place, as in Extent.
	 */
	@Override
	public void setAttribute(SequenceReadAttributeType type, String value) {
		if (hasAttribute(type)) {
			getAttribute(type).setValue(value);
		} else {
			// The new attribute is built with this read and the type, so its key is complete
			// before it enters the map.
			getAttributeMap().put(type, new SequenceReadAttribute(this, type, value));
		}
	}

	@Override
	public void clearAttribute(SequenceReadAttributeType type) {
		// Removing the entry is enough for the delete-orphan cascade to delete the row on flush.
		// The same holds for clearAllAttributes.
		getAttributeMap().remove(type);
	}

	@Override
	public void clearAllAttributes() {
		getAttributeMap().clear();
	}

	@Override
	public void copyAttributes(SequenceRead source) {
		// Copies values only, through setAttribute, so the two reads never share attribute
		// objects. Types that this read has and the source lacks are kept.
		for (SequenceReadAttribute attr : source.getAttributeMap().values()) {
			setAttribute(attr.getType(), attr.getValue());
		}
	}

	/**
	 * By name only.
	 */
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
		if (!(obj instanceof SequenceRead)) {
			return false;
		}
		// Compared by name alone, so reads with the same name in different extents are equal.
		return ObjectsUtil.nullSafeEquals(getName(), ((SequenceRead) obj).getName());
	}

	@Override
	public String toString() {
		// Returns null for a read with no name.
		return getName();
	}
}
