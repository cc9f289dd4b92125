/*
 * Composite primary key that pairs a SequenceRead with a SequenceReadAttributeType. Both parts are
 * lazy many-to-one associations that cascade persist, so saving an attribute also persists a new
 * read or type it points at. It is Serializable as JPA requires of an embedded id. Its hashing and
 * equality cover both parts, and either part may be null.
 */
package org.veltelix.glk;

import java.io.Serializable;

import javax.persistence.CascadeType;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import org.veltelix.jillion.core.util.ObjectsUtil;

/**
 * Composite key of a SequenceReadAttribute: the (sequenceRead, type) pair.
 */
public class SequenceReadAttributeId implements Serializable {

	private static final long serialVersionUID = 1L;
	private SequenceRead sequenceRead;
	private SequenceReadAttributeType type;

	protected SequenceReadAttributeId() {
	}

	public SequenceReadAttributeId(SequenceRead sequenceRead, SequenceReadAttributeType type) {
		this.sequenceRead = sequenceRead;
		this.type = type;
	}

	@ManyToOne(cascade = CascadeType.PERSIST, fetch = FetchType.LAZY)
	@JoinColumn(name = "SequenceRead_id", nullable = false)
	public SequenceRead getSequenceRead() {
		return sequenceRead;
	}

	public void setSequenceRead(SequenceRead sequenceRead) {
		this.sequenceRead = sequenceRead;
	}

	@ManyToOne(cascade = CascadeType.PERSIST, fetch = FetchType.LAZY)
	@JoinColumn(name = "SequenceReadAttributeType_id", nullable = false)
	public SequenceReadAttributeType getType() {
		return type;
	}

	public void setType(SequenceReadAttributeType type) {
		this.type = type;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the usual multiply-by-31 combination, with a null part contributing 0. A key with
		// both parts null hashes to 31*(31*1+0)+0 = 961.
		result = prime * result + ((sequenceRead == null) ? 0 : sequenceRead.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof SequenceReadAttributeId)) {
			return false;
		}
		SequenceReadAttributeId other = (SequenceReadAttributeId) obj;
		// Defers to each part's own equals, so the type part matches by name alone. The read part
		// matches by whatever SequenceRead defines.
		return ObjectsUtil.nullSafeEquals(getSequenceRead(), other.getSequenceRead())
			&& ObjectsUtil.nullSafeEquals(getType(), other.getType());
	}
}
