/*
 * Maps one stored value of a statistic for a group, keyed by an embedded (group, type) id. The
 * package-private constructor is how one is made with its key. After that, the value is the only
 * field meant to change. Equality and hash delegate to the key, so two stats with the same group
 * and type are equal.
 */
package org.veltelix.glk;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.veltelix.jillion.core.util.ObjectsUtil;

/**
 * One statistic of a LibraryStatGroup: a row of Library_Stats keyed by (group, type). The group
 * and type properties repeat the key columns read-only, for LibraryStatGroup's mappedBy/MapKey.
 */
@Entity
@Table(name = "Library_Stats")
public class LibraryStat {

	private LibraryStatId id;
	private String value;

	protected LibraryStat() {
	}

	LibraryStat(LibraryStatGroup group, LibraryStatType type) {
		// The key is built here. The no-argument constructor leaves it null for Hibernate to set,
		// and getGroup, getType and hashCode throw until it has been set.
		this.id = new LibraryStatId(group, type);
	}

	@EmbeddedId
	@AttributeOverrides({
		// Maps the key's group and type to the table's own column names. The read-only group and
		// type joins below use the same two columns.
		@AttributeOverride(name = "group", column = @Column(name = "Library_Experiment_id")),
		@AttributeOverride(name = "type", column = @Column(name = "Library_Stats_Template_id")) })
	protected LibraryStatId getId() {
		return id;
	}

	protected void setId(LibraryStatId id) {
		this.id = id;
	}

	@ManyToOne
	@JoinColumn(name = "Library_Experiment_id", nullable = false, insertable = false, updatable = false)
	protected LibraryStatGroup getGroup() {
		// Reads through the key rather than a field of its own, so the group and type always agree
		// with the id.
		return getId().getGroup();
	}

	protected void setGroup(LibraryStatGroup group) {
		// Writes into the key object itself, so it changes this stat's identity and hash.
		getId().setGroup(group);
	}

	@ManyToOne
	@JoinColumn(name = "Library_Stats_Template_id", nullable = false, insertable = false, updatable = false)
	protected LibraryStatType getType() {
		return getId().getType();
	}

	protected void setType(LibraryStatType type) {
		getId().setType(type);
	}

	@Column(name = "value", nullable = true)
	protected String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public int hashCode() {
		return getId().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof LibraryStat)) {
			return false;
		}
		return ObjectsUtil.nullSafeEquals(getId(), ((LibraryStat) obj).getId());
	}
}
