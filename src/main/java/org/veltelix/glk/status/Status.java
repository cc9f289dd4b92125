/*
 * Maps the Status table by its Status_id key. The annotations sit on the getter, so JPA reads and
 * writes id through getId and setId.
 */
package org.veltelix.glk.status;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A status row; only mapped (GlkStatusExtension), no members are used.
 */
@Entity
@Table(name = "Status")
public class Status {

	private int id;

	@Id
	@Column(name = "Status_id")
	protected int getId() {
		return id;
	}

	protected void setId(int id) {
		this.id = id;
	}
}
