/*
 * Stores one string value of a SequenceReadAttributeType against a SequenceRead as a JPA entity.
 * Its identity is an embedded SequenceReadAttributeId, so a read can hold at most one row per
 * type. The type is read back through that key. Equality and hashing look only at the key, so two
 * rows for the same read and type are equal whatever their values.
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
 * A row of SequenceReadAttribute, keyed by the (sequenceRead, type) pair like ExtentAttribute.
 */
@Entity
@Table(name = "SequenceReadAttribute")
public class SequenceReadAttribute implements Attribute<SequenceRead, SequenceReadAttributeType> {

	private SequenceReadAttributeId id;
	private String value;

	protected SequenceReadAttribute() {
	}

	public SequenceReadAttribute(SequenceRead sequenceRead, SequenceReadAttributeType type, String value) {
		this.id = new SequenceReadAttributeId(sequenceRead, type);
		this.value = value;
	}

	/**
	 * These overrides name the key's two associations with the same join columns the key itself
	 * declares, SequenceRead_id and SequenceReadAttributeType_id.
	 */
	@EmbeddedId
	@AttributeOverrides({
		@AttributeOverride(name = "sequenceRead", column = @Column(name = "SequenceRead_id")),
		@AttributeOverride(name = "type", column = @Column(name = "SequenceReadAttributeType_id")) })
	public SequenceReadAttributeId getId() {
		return id;
	}

	protected void setId(SequenceReadAttributeId id) {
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
	public SequenceReadAttributeType getType() {
		// The type has no column of its own and is read through the key. This throws a
		// NullPointerException if the id is still unset, for example right after the protected
		// no-arg constructor.
		return getId().getType();
	}

	@Override
	public int hashCode() {
		// Depends only on the key, so calling setValue never moves the attribute within a hash set
		// or map.
		return getId().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof SequenceReadAttribute)) {
			return false;
		}
		// The value is ignored, so attributes whose values differ still compare equal when read
		// and type match.
		return ObjectsUtil.nullSafeEquals(getId(), ((SequenceReadAttribute) obj).getId());
	}

	@Override
	public String toString() {
		return "SequenceReadAttribute [type=" + getType() + ", value=" + value + "]";
	}
}
