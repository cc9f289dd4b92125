/*
 * Composite key of a read's link to a contig, embedded in the owning entity. JPA needs such a key
 * to be Serializable and to have value-based equality over both columns.
 */
package org.veltelix.glk;

import java.io.Serializable;

import javax.persistence.Embeddable;

/**
 * Key of an asmbl_link row: contig id (asmbl_id) and read name (seq_name).
 */
@Embeddable
public class AssemblySequenceReadId implements Serializable {

	private static final long serialVersionUID = 1L;
	private int contigId;
	private String sequenceName;

	public AssemblySequenceReadId() {
	}

	public int getContigId() {
		return contigId;
	}

	public void setContigId(int contigId) {
		this.contigId = contigId;
	}

	public String getSequenceName() {
		return sequenceName;
	}

	public void setSequenceName(String sequenceName) {
		this.sequenceName = sequenceName;
	}

	@Override
	public int hashCode() {
		// The hash is 31 * contigId plus the name's hash, with a null name counting as 0. For
		// example, contig 5 with no name hashes to 155.
		return 31 * contigId + (sequenceName == null ? 0 : sequenceName.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AssemblySequenceReadId)) {
			return false;
		}
		AssemblySequenceReadId other = (AssemblySequenceReadId) obj;
		// A null name matches only another null name.
		return contigId == other.contigId
			&& (sequenceName == null ? other.sequenceName == null : sequenceName.equals(other.sequenceName));
	}
}
