/*
 * Persists an experiment record: user name, comment, run timestamp and reference number. Its id
 * comes from a named custom generator and is stored through a custom column type. The constructors
 * fill the default user, comment and reference, and the run date is taken when the object is
 * created. Equality and hashing depend on run date and user only.
 */
package org.veltelix.glk;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;
import org.veltelix.jillion.core.util.ObjectsUtil;

@Entity
@Table(name="Experiment")
public class Experiment
	{
	
	public static final String DEFAULT_USER = "";
	public static final long DEFAULT_REFERENCE = 0;
	public static final String DEFAULT_COMMENT =
		"Auto-generated: GLKLib";
	
	private EUID id;
	private String comment;
	/**
	 * Set when the object is built; rundate is not updatable, so later changes are not written on
	 * update.
	 */
	private Date runDate = new Date();
	private long reference;
	private String user;
	
	/**
	 * JPA needs a no-argument constructor; this one uses the empty default user and the default
	 * comment.
	 */
	protected Experiment() {
		this(DEFAULT_USER, DEFAULT_COMMENT);
	}
	
	public Experiment(String user) {
		this(user, DEFAULT_COMMENT);
		
	}
	public Experiment(String user, String comment) {
		this.user = user;
		this.comment = comment;
		// Every constructor sets reference to 0, and only the protected setter changes it.
		this.reference = DEFAULT_REFERENCE;
	}
	
	/**
	 * The id stays null until the named generator assigns it when the entity is saved.
	 */
	@Id
	@Type(type="org.veltelix.glk.hibernate.EUIDUserType")
	@GeneratedValue(generator="EUID")
	@GenericGenerator(name="EUID",strategy="org.veltelix.glk.hibernate.EUIDGenerator")
	@Column(name="Experiment_id", unique=true, nullable = false, insertable=true, updatable=false)
	public EUID getId() {
		return id;
	}
	
	protected void setId(EUID id) {
		this.id = id;
	}

	
	@Column(name="comment", unique=false, nullable=true,insertable=true, updatable=true)
	public String getComment() {
		return comment;
	}
	
	public void setComment(String comment) {
		this.comment = comment;
	}
	
	@Column(name="rundate",unique=false, nullable=false, insertable=true, updatable=false)
	@Temporal(TemporalType.TIMESTAMP)
	public Date getRunDate() {
		return runDate;
	}
	
	protected void setRunDate(Date runDate) {
		this.runDate = runDate;
	}
	
	@Column(name="refno",unique=false, nullable=false, insertable=true, updatable=true)
	protected long getReference() {
		return reference;
	}
	
	protected void setReference(long reference) {
		this.reference = reference;
	}
	
	@Column(name="user_name",unique=false, nullable=false, insertable=true, updatable=true)
	public String getUser() {
		return user;
	}
	
	protected void setUser(String user) {
		this.user = user;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Combines run date, then user, with multiplier 31, leaving out id and comment to stay
		// consistent with equals.
		result = prime * result
				+ ((getRunDate() == null) ? 0 : getRunDate().hashCode());
		result = prime * result
				+ ((getUser() == null) ? 0 : getUser().hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Experiment))
			return false;
		Experiment other = (Experiment) obj;
		// Two experiments with the same user and equal run dates are equal even when their ids or
		// comments differ.
		return ObjectsUtil.nullSafeEquals(getRunDate(), other.getRunDate())
				&& ObjectsUtil.nullSafeEquals(getUser(), other.getUser());
	}
}
