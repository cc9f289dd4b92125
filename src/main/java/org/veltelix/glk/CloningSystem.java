/*
 * Maps a cloning system row and its many-to-many link to trim sequences through the
 * CloningSystemTrimSequence join table. When the system is persisted, merged or saved, the
 * cascades carry new trim sequences in its set along with it. Callers add sequences with
 * addTrimSequences. getRepresentativeTrimSequence then picks one sequence per direction by
 * scanning the loaded set.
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
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;
import org.veltelix.jillion.core.util.ObjectsUtil;

/**
 * A named set of trim sequences (primers), linked through CloningSystemTrimSequence. Equal by
 * name.
 */
@Entity
@Table(name = "CloningSystem")
public class CloningSystem {

	private EUID id;
	private String name;
	/**
	 * Starts empty so sequences can be added to a new, unsaved system. On load, Hibernate replaces
	 * it through setTrimSequences.
	 */
	private Set<TrimSequence> trimSequences = new HashSet<TrimSequence>();

	public CloningSystem() {
	}

	public CloningSystem(String name) {
		this.name = name;
	}

	@Id
	@Type(type = "org.veltelix.glk.hibernate.EUIDUserType")
	@GeneratedValue(generator = "EUID")
	@GenericGenerator(name = "EUID", strategy = "org.veltelix.glk.hibernate.EUIDGenerator")
	@Column(name = "CloningSystem_id", unique = true, nullable = false, insertable = true, updatable = false)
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

	public void setName(String name) {
		this.name = name;
	}

	@ManyToMany(cascade = {CascadeType.PERSIST, CascadeType.MERGE}, fetch = FetchType.LAZY)
	@JoinTable(name = "CloningSystemTrimSequence",
		joinColumns = { @JoinColumn(name = "CloningSystem_id") },
		inverseJoinColumns = { @JoinColumn(name = "TrimSequence_id") })
	@org.hibernate.annotations.Cascade({org.hibernate.annotations.CascadeType.SAVE_UPDATE})
	public Set<TrimSequence> getTrimSequences() {
		return trimSequences;
	}

	protected void setTrimSequences(Set<TrimSequence> trimSequences) {
		this.trimSequences = trimSequences;
	}

	/**
	 * Adds into the live set returned by the getter, so a lazy collection loads first. A sequence
	 * already present by TrimSequence's own equality is not added twice.
	 */
	public void addTrimSequences(TrimSequence... sequences) {
		for (TrimSequence sequence : sequences) {
			getTrimSequences().add(sequence);
		}
	}

	/**
	 * The first trim sequence in the given direction by name order, or null if there is none.
	 */
	public TrimSequence getRepresentativeTrimSequence(SequenceDirection direction) {
		TrimSequence representative = null;
		// Keeps the smallest name seen so far among the sequences with the matching direction. For
		// example, forward sequences named B and A give A, whatever order the set iterates in.
		// Once a second match is compared, a null name on either one throws.
		for (TrimSequence sequence : getTrimSequences()) {
			if (sequence.getDirection() == direction
					&& (representative == null || sequence.getName().compareTo(representative.getName()) < 0)) {
				representative = sequence;
			}
		}
		return representative;
	}

	@Override
	public int hashCode() {
		// Keyed on the name, which the column marks unique and non-null. The hash is therefore the
		// same before and after the generated EUID is assigned.
		return getName() == null ? 0 : getName().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof CloningSystem)) {
			return false;
		}
		return ObjectsUtil.nullSafeEquals(getName(), ((CloningSystem) obj).getName());
	}

	@Override
	public String toString() {
		return getName();
	}
}
