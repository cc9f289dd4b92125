/*
 * Holds the (group, type) pair that identifies a LibraryStat, with value equality over both parts.
 * Each side is a lazy many-to-one. Persisting the key also persists a new group or type. It is
 * Serializable, as a composite key must be.
 */
package org.veltelix.glk;

import java.io.Serializable;

import javax.persistence.CascadeType;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import org.veltelix.jillion.core.util.ObjectsUtil;

/**
 * Composite key of a LibraryStat: the (group, type) pair.
 */
public class LibraryStatId implements Serializable {

	private static final long serialVersionUID = 1L;
	private LibraryStatGroup group;
	private LibraryStatType type;

	protected LibraryStatId() {
	}

	public LibraryStatId(LibraryStatGroup group, LibraryStatType type) {
		this.group = group;
		this.type = type;
	}

	@ManyToOne(cascade = CascadeType.PERSIST, fetch = FetchType.LAZY)
	@JoinColumn(name = "Library_Experiment_id", nullable = false)
	public LibraryStatGroup getGroup() {
		return group;
	}

	public void setGroup(LibraryStatGroup group) {
		this.group = group;
	}

	@ManyToOne(cascade = CascadeType.PERSIST, fetch = FetchType.LAZY)
	@JoinColumn(name = "Library_Stats_Template_id", nullable = false)
	public LibraryStatType getType() {
		return type;
	}

	public void setType(LibraryStatType type) {
		this.type = type;
	}

	@Override
	public int hashCode() {
		// Uses the usual 31-multiplier combination, with a null part adding 0. For example, with
		// both parts null: result = 31*1 + 0 = 31, then 31*31 + 0 = 961.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((group == null) ? 0 : group.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof LibraryStatId)) {
			return false;
		}
		LibraryStatId other = (LibraryStatId) obj;
		// Compares through the getters, using each part's own equals. LibraryStatType is equal by
		// name, so a type loaded twice still matches.
		return ObjectsUtil.nullSafeEquals(getGroup(), other.getGroup())
			&& ObjectsUtil.nullSafeEquals(getType(), other.getType());
	}
}
