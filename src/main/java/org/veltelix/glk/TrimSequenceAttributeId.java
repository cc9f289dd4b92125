/*
 * Composite primary key of a TrimSequenceAttribute, pairing the owning TrimSequence with a
 * TrimSequenceAttributeType. Both links are lazy many-to-one associations that cascade persist, so
 * saving an attribute also persists a new type it refers to. TrimSequence's attribute map reaches
 * these parts through the paths id.trimSequence and id.type. Equality and hashing combine both
 * parts and allow nulls.
 */
package org.veltelix.glk;

import java.io.Serializable;

import javax.persistence.CascadeType;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import org.veltelix.jillion.core.util.ObjectsUtil;

/**
 * Composite key of a TrimSequenceAttribute: the (trimSequence, type) pair.
 */
public class TrimSequenceAttributeId implements Serializable {

	private static final long serialVersionUID = 1L;
	private TrimSequence trimSequence;
	private TrimSequenceAttributeType type;

	protected TrimSequenceAttributeId() {
	}

	public TrimSequenceAttributeId(TrimSequence trimSequence, TrimSequenceAttributeType type) {
		this.trimSequence = trimSequence;
		this.type = type;
	}

	@ManyToOne(cascade = CascadeType.PERSIST, fetch = FetchType.LAZY)
	@JoinColumn(name = "TrimSequence_id", nullable = false)
	public TrimSequence getTrimSequence() {
		return trimSequence;
	}

	public void setTrimSequence(TrimSequence trimSequence) {
		this.trimSequence = trimSequence;
	}

	@ManyToOne(cascade = CascadeType.PERSIST, fetch = FetchType.LAZY)
	@JoinColumn(name = "TrimSequenceAttributeType_id", nullable = false)
	public TrimSequenceAttributeType getType() {
		return type;
	}

	public void setType(TrimSequenceAttributeType type) {
		this.type = type;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// TrimSequence hashes by name, so this key's hash follows the sequence's name. With both
		// parts null it is 31*(31*1+0)+0 = 961.
		result = prime * result + ((trimSequence == null) ? 0 : trimSequence.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TrimSequenceAttributeId)) {
			return false;
		}
		TrimSequenceAttributeId other = (TrimSequenceAttributeId) obj;
		// Both parts compare by name through their own equals, so keys built from unsaved objects
		// match stored ones of the same names.
		return ObjectsUtil.nullSafeEquals(getTrimSequence(), other.getTrimSequence())
			&& ObjectsUtil.nullSafeEquals(getType(), other.getType());
	}
}
