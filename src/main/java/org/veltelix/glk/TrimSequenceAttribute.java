/*
 * Stores one string value of a TrimSequenceAttributeType against a TrimSequence, identified by an
 * embedded TrimSequenceAttributeId. TrimSequence creates these through setAttribute and holds them
 * in its attribute map, which is keyed by the same type stored here. Equality and hashing use only
 * the key, so the value never affects where an attribute lands in a set or map.
 */
package org.veltelix.glk;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.veltelix.jillion.core.util.ObjectsUtil;

/**
 * A row of TrimSequenceAttribute, keyed by the (trimSequence, type) pair like ExtentAttribute.
 */
@Entity
@Table(name = "TrimSequenceAttribute")
public class TrimSequenceAttribute implements Attribute<TrimSequence, TrimSequenceAttributeType> {

	private TrimSequenceAttributeId id;
	private String value;

	protected TrimSequenceAttribute() {
	}

	public TrimSequenceAttribute(TrimSequence trimSequence, TrimSequenceAttributeType type, String value) {
		this.id = new TrimSequenceAttributeId(trimSequence, type);
		this.value = value;
	}

	/**
	 * The overrides reuse the join column names declared on the key, TrimSequence_id and
	 * TrimSequenceAttributeType_id.
	 */
	@EmbeddedId
	@AttributeOverrides({
		@AttributeOverride(name = "trimSequence", column = @Column(name = "TrimSequence_id")),
		@AttributeOverride(name = "type", column = @Column(name = "TrimSequenceAttributeType_id")) })
	public TrimSequenceAttributeId getId() {
		return id;
	}

	protected void setId(TrimSequenceAttributeId id) {
		this.id = id;
	}

	@Override
	@Column(name = "value", nullable = false)
	public String getValue() {
		return value;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
	}

	@Override
	@Transient
	public TrimSequenceAttributeType getType() {
		// The type comes from the key, so this throws a NullPointerException while the id is
		// unset, as after the protected constructor.
		return getId().getType();
	}

	@Override
	public int hashCode() {
		// Only the key is hashed, so TrimSequence.setAttribute can change the value in place
		// without rehashing.
		return getId().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TrimSequenceAttribute)) {
			return false;
		}
		// Two attributes with the same sequence and type are equal even if their values differ.
		return ObjectsUtil.nullSafeEquals(getId(), ((TrimSequenceAttribute) obj).getId());
	}

	@Override
	public String toString() {
		return "TrimSequenceAttribute [type=" + getType() + ", value=" + value + "]";
	}
}
