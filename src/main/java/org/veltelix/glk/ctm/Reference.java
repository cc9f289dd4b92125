/*
 * Entity for a CTM reference. It holds a generated id, the extent EUID stored as text, a lazy
 * current status, and two lazy one-to-many lists: history, which it owns and cascades, and tasks,
 * which it only reads. updateStatus is its only public mutator, and it changes status and appends
 * a history entry together so the two stay in step. The list getters return copies. Equality and
 * hashing use the generated id. The nested EUIDAsTextUserType converts between EUID and the text
 * column.
 */
package org.veltelix.glk.ctm;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.Type;
import org.veltelix.glk.EUID;
import org.veltelix.glk.hibernate.AbstractImmutableUserType;

/**
 * The CTM record of one sample: the sample's extent id (kept as text in the "value" column),
 * its current status, and the history of its status changes.
 */
@Entity
@Table(name="ctm_reference")
public class Reference {

	/**
	 * Newest first: callers read get(0) as the latest entry.
	 */
	private static final DateComparator<ReferenceHistory> NEWEST_FIRST = new DateComparator<ReferenceHistory>(false);

	private int id;
	private EUID extentId;
	private ReferenceStatus status;
	/**
	 * Starts empty so updateStatus works on a new Reference before it has been saved.
	 */
	private List<ReferenceHistory> history = new ArrayList<ReferenceHistory>();
	private List<Task> tasks = new ArrayList<Task>();

	public Reference(){
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name="ctm_reference_id", nullable=false)
	public int getId() {
		return id;
	}

	protected void setId(int id) {
		this.id = id;
	}

	@Type(type="org.veltelix.glk.ctm.Reference$EUIDAsTextUserType")
	@Column(name="value", nullable=false)
	public EUID getExtentId() {
		return extentId;
	}

	protected void setExtentId(EUID extentId) {
		this.extentId = extentId;
	}

	@ManyToOne(fetch=FetchType.LAZY)
	@JoinColumn(name="ctm_reference_status_id", nullable=false)
	public ReferenceStatus getStatus() {
		return status;
	}

	protected void setStatus(ReferenceStatus status) {
		this.status = status;
	}

	/**
	 * Cascading ALL plus SAVE_UPDATE means a history entry added by updateStatus is saved along
	 * with the reference, with no save call of its own.
	 */
	@OneToMany(cascade=CascadeType.ALL, fetch=FetchType.LAZY, mappedBy="reference")
	@Cascade({org.hibernate.annotations.CascadeType.SAVE_UPDATE})
	protected List<ReferenceHistory> getHistory() {
		return history;
	}

	protected void setHistory(List<ReferenceHistory> history) {
		this.history = history;
	}

	/**
	 * No cascade here: tasks are mapped by their own reference field and must be saved separately.
	 */
	@OneToMany(fetch=FetchType.LAZY, mappedBy="reference")
	protected List<Task> getTasks() {
		return tasks;
	}

	protected void setTasks(List<Task> tasks) {
		this.tasks = tasks;
	}

	/**
	 * A sorted copy of the status history, newest entry first.
	 */
	@Transient
	public List<ReferenceHistory> getAllHistory(){
		// Sorting a copy leaves the mapped collection's order untouched, and changes to the result
		// never reach the persistent list.
		List<ReferenceHistory> sorted = new ArrayList<ReferenceHistory>(getHistory());
		Collections.sort(sorted, NEWEST_FIRST);
		return sorted;
	}

	@Transient
	public List<Task> getAllTasks(){
		// A plain copy in load order, so edits to it do not change the mapping.
		return new ArrayList<Task>(getTasks());
	}

	/**
	 * Sets the current status and records the change in the history.
	 */
	public void updateStatus(ReferenceStatus status, User by, String comment, Date when){
		// Both steps use the same status object. Nothing reaches the database until the session
		// flushes.
		setStatus(status);
		getHistory().add(new ReferenceHistory(this, status, by, comment, when));
	}

	@Override
	public int hashCode() {
		// Adds 31 to the generated id, so it changes when an unsaved reference is inserted.
		return 31 + getId();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj instanceof Reference == false)
			return false;
		return getId() == ((Reference) obj).getId();
	}

	@Override
	public String toString() {
		return "Reference " + getId() + " (extent " + getExtentId() + ")";
	}

	/**
	 * Maps an {@link EUID} on a character column: the extent id written as decimal text.
	 */
	public static class EUIDAsTextUserType extends AbstractImmutableUserType {

		@Override
		public int[] sqlTypes() {
			return new int[]{Types.VARCHAR};
		}

		@Override
		public Class<?> returnedClass() {
			return EUID.class;
		}

		@Override
		public Object nullSafeGet(ResultSet rs, String[] names, Object owner) throws SQLException {
			// Reads the first mapped column and trims it before passing it to the EUID
			// constructor, so trailing padding such as "1234  " becomes "1234".
			String text = rs.getString(names[0]);
			if(text == null){
				return null;
			}
			return new EUID(text.trim());
		}

		@Override
		public void nullSafeSet(PreparedStatement st, Object value, int index) throws SQLException {
			if(value == null){
				st.setNull(index, Types.VARCHAR);
			}else{
				// Writes value.toString(), and the read side feeds that same text back into the
				// EUID constructor.
				st.setString(index, value.toString());
			}
		}
	}
}
