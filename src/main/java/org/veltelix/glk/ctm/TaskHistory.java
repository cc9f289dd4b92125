/*
 * A JPA entity for table ctm_task_history, holding one snapshot of a task: comment, editor,
 * assignee, status, priority and modification time. Every constructor except the copy constructor
 * chains into the seven-argument one, which assigns each field through its setter. The mapping
 * annotations sit on the getters, so the persistence provider reads and writes state through these
 * accessors. Identity rests only on the generated id: equals and hashCode compare getId alone, so
 * all records still holding the default id 0 are equal to one another. As a Dateable, the record
 * reports lastModified as its date.
 */
package org.veltelix.glk.ctm;

import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.joda.time.DateTimeUtils;

@Entity
@Table(name="ctm_task_history")
public class TaskHistory implements Dateable{
	
	private int id;
	private Task task;
	private String comment;
	private User lastEditedBy;
	private User currentlyAssignedTo;
	private Date lastModified;
	private TaskStatus currentStatus;
	private TaskPriority currentPriority;
	
	public TaskHistory(){}
	
	
	public TaskHistory(Task task, String comment,
			User lastEditedBy, User currentlyAssignedTo,
			TaskStatus currentStatus, TaskPriority currentPriority) {
		// The timestamp comes from Joda's DateTimeUtils clock rather than System directly, so code
		// that fixes or offsets that clock gets predictable dates here.
		this(task, comment, lastEditedBy, currentlyAssignedTo,
				new Date(DateTimeUtils.currentTimeMillis()),
				currentStatus, currentPriority);
	}


	public TaskHistory(Task task, String comment,
			User lastEditedBy, User currentlyAssignedTo,
			Date lastModified, TaskStatus currentStatus,
			TaskPriority currentPriority) {
		this();
		this.setTask(task);
		this.setComment(comment);
		this.setLastEditedBy(lastEditedBy);
		this.setCurrentlyAssignedTo(currentlyAssignedTo);
		this.setLastModified(lastModified);
		this.setCurrentStatus(currentStatus);
		this.setCurrentPriority(currentPriority);
	}
	
	/**
	 * A null source leaves every field at its default. The id is not copied, so the copy starts at
	 * 0 like an unsaved record. Referenced objects are shared, not duplicated, because the setters
	 * only assign.
	 */
	public TaskHistory(TaskHistory history){
		this();
		if(history != null){
			this.setTask(history.getTask());
			this.setComment(history.getComment());
			this.setLastEditedBy(history.getLastEditedBy());
			this.setCurrentlyAssignedTo(history.getCurrentlyAssignedTo());
			this.setLastModified(history.getLastModified());
			this.setCurrentStatus(history.getCurrentStatus());
			this.setCurrentPriority(history.getCurrentPriority());
		}
	}
	
	public TaskHistory(int id, Task task, String comment, User lastEditedBy,
			User currentlyAssignedTo, Date lastModified,
			TaskStatus currentStatus, TaskPriority currentPriority) {
		this(task, comment, lastEditedBy, currentlyAssignedTo, lastModified,
				currentStatus, currentPriority);
		// The id is set after delegation because a call to this(...) must come first in the
		// constructor.
		this.setId(id);
	}


	@Id
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	@Column(name="ctm_task_history_id")
	public int getId() {
		return id;
	}


	public void setId(int id) {
		this.id = id;
	}

	
	/**
	 * With insertable and updatable both false, the ctm_task_id column is never written from this
	 * property; setTask changes only the in-memory reference.
	 */
	@ManyToOne(optional=true, fetch=FetchType.LAZY)
	@JoinColumn(name = "ctm_task_id", referencedColumnName = "ctm_task_id", 
			nullable = true, insertable = false, updatable = false)
	public Task getTask() {
		return task;
	}
	public void setTask(Task task) {
		this.task = task;
	}
	
	@Column(name="comment")
	public String getComment() {
		return comment;
	}


	public void setComment(String comment) {
		this.comment = comment;
	}


	
	@ManyToOne(fetch=FetchType.LAZY)
	@JoinColumn(name="ed_user",unique=false, nullable=false)
	public User getLastEditedBy() {
		return lastEditedBy;
	}


	public void setLastEditedBy(User lastEditedBy) {
		this.lastEditedBy = lastEditedBy;
	}

	
	/**
	 * Cascading PERSIST means that persisting a history whose assignee is a new, unsaved User also
	 * persists that user.
	 */
	@ManyToOne(cascade=javax.persistence.CascadeType.PERSIST,fetch=FetchType.LAZY)
	@JoinColumn(name="assignto",unique=false, nullable=false, insertable=true, updatable=true)
	public User getCurrentlyAssignedTo() {
		return currentlyAssignedTo;
	}


	public void setCurrentlyAssignedTo(User currentlyAssignedTo) {
		this.currentlyAssignedTo = currentlyAssignedTo;
	}

	
	@Column(name="date_in")
	public Date getLastModified() {
		return lastModified;
	}


	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}

	
	@ManyToOne(fetch=FetchType.LAZY)
	@JoinColumn(name="ctm_task_status_id",unique=false, nullable=false)
	public TaskStatus getCurrentStatus() {
		return currentStatus;
	}


	public void setCurrentStatus(TaskStatus currentStatus) {
		this.currentStatus = currentStatus;
	}

	
	/**
	 * Priority is stored as the constant's name, so reordering TaskPriority keeps stored rows
	 * valid but renaming a constant does not.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name="priority")
	public TaskPriority getCurrentPriority() {
		return currentPriority;
	}


	public void setCurrentPriority(TaskPriority currentPriority) {
		this.currentPriority = currentPriority;
	}


	@Override
	public String toString() {
		return "history for " + getTask() +": "+ getComment();
	}


	@Override
	public int hashCode() {
		// With a single term the result is 31 + id; for example, id 5 hashes to 36.
		final int prime = 31;
		int result = 1;
		result = prime * result + this.getId();
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Comparing through getId() and instanceof, not the field and getClass, also matches
		// subclass instances such as lazy-loading proxies.
		if (!(obj instanceof TaskHistory))
			return false;
		TaskHistory other = (TaskHistory) obj;

		return this.getId() == other.getId();
	}


	@Override
	@Transient
	public Date getDate() {
		return getLastModified();
	}
	
	
}
