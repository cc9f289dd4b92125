/*
 * Persistent record of one edit to a Reference: who made it, which status it set, when, and with
 * what comment. It is stored in ctm_reference_history. Mapping annotations sit on the getters, so
 * Hibernate reads and writes through them. Equality and hashing use only the generated id, and
 * getDate serves editedDate to Dateable without adding a column.
 */
package org.veltelix.glk.ctm;

import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Cascade;
import org.joda.time.DateTimeUtils;

@Entity
@Table(name="ctm_reference_history")
public class ReferenceHistory implements Dateable{

	private int id;
	
	private Reference reference;

	private ReferenceStatus status;

	private User editedBy;

	private String comment;

	private Date editedDate;
	
	public ReferenceHistory(){
	}
	public ReferenceHistory(int id, Reference reference, ReferenceStatus status,
			User editedBy, String comment, Date editedDate) {
		this(reference, status, editedBy, comment,   editedDate);
		// Sets the id after delegating, so every other field is filled by the same constructor
		// path.
		setId(id);
	}

	public ReferenceHistory(Reference reference, ReferenceStatus status,
			User editedBy, String comment,   Date editedDate) {
		setReference(reference);
		setStatus(status);
		setComment(comment);
		setEditedBy(editedBy);
		setEditedDate(editedDate);
	}
	public ReferenceHistory(Reference reference, ReferenceStatus status,
			User editedBy, String comment) {
		// Stamps the edit from Joda's DateTimeUtils clock rather than the system clock, so tests
		// that fix Joda's current millis get a predictable date.
		this(reference, status, editedBy, comment,  new Date(DateTimeUtils.currentTimeMillis()));
	}
	/**
	 * The database assigns the id through an identity column on insert; until then the id keeps
	 * the field's default.
	 */
	@Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name="ctm_reference_history_id", nullable=false)
	public int getId() {
		return id;
	}

	protected void setId(int id) {
		this.id = id;
	}

	@ManyToOne(fetch=FetchType.LAZY)
	@JoinColumn(name="ctm_reference_id", unique=false, nullable=false)
	public Reference getReference() {
		return reference;
	}

	public void setReference(Reference reference) {
		this.reference = reference;
	}

	/**
	 * Persisting a history also persists its status when that status is not yet saved, through
	 * both the JPA and Hibernate cascade settings.
	 */
	@ManyToOne(cascade=CascadeType.PERSIST, fetch=FetchType.LAZY)
	@JoinColumn(name="ctm_reference_status_id", unique=false, nullable=false)
	@Cascade({org.hibernate.annotations.CascadeType.PERSIST})
	public ReferenceStatus getStatus() {
		return status;
	}

	public void setStatus(ReferenceStatus status) {
		this.status = status;
	}

	@ManyToOne(fetch=FetchType.LAZY)
	@JoinColumn(name="ed_user", unique=false, nullable=false)
	public User getEditedBy() {
		return editedBy;
	}

	public void setEditedBy(User editedBy) {
		this.editedBy = editedBy;
	}

	@Column(name="comment", unique=false, nullable=false)
	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
	
	@Column(name="date_in", unique=false, nullable=false)
	public Date getEditedDate() {
		return editedDate;
	}

	public void setEditedDate(Date editedDate) {
		this.editedDate = editedDate;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Depends only on id: for id 5 the hash is 31 * 1 + 5 = 36.
		result = prime * result + getId();
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj instanceof ReferenceHistory == false)
			return false;
		ReferenceHistory other = (ReferenceHistory) obj;
		// Compares ids alone, which matches hashCode.
		return (getId() == other.getId());
	}
	@Override
	@Transient
	public Date getDate() {
		return getEditedDate();
	}


	
	
	
}
