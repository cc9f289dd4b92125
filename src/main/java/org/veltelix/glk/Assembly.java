/*
 * Maps one contig row. It keeps the gapped consensus as stored and builds the ungapped form only
 * when asked. Hibernate fills the fields through the protected setters. The read count comes from
 * a subquery formula, not from a stored column. Identity is the contig id and nothing else.
 */
package org.veltelix.glk;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Formula;
import org.veltelix.jillion.core.residue.nt.NucleotideSequence;
import org.veltelix.jillion.core.residue.nt.NucleotideSequenceBuilder;

/**
 * A contig of the project database's assembly table, for one sample (bac_id). Its reads are the
 * asmbl_link rows with the same asmbl_id.
 */
@Entity
@Table(name = "assembly")
public class Assembly {

	private int id;
	private int bacId;
	private String gappedConsensus;
	private String commonName;
	private String comment;
	private int numberOfSequences;

	public Assembly() {
	}

	@Id
	@Column(name = "asmbl_id", unique = true, nullable = false, insertable = true, updatable = false)
	public int getId() {
		return id;
	}

	protected void setId(int id) {
		this.id = id;
	}

	/**
	 * The sample (bac) this contig belongs to.
	 */
	@Column(name = "bac_id")
	protected int getBacId() {
		return bacId;
	}

	protected void setBacId(int bacId) {
		this.bacId = bacId;
	}

	@Column(name = "lsequence")
	public String getGappedConsensus() {
		return gappedConsensus;
	}

	protected void setGappedConsensus(String gappedConsensus) {
		this.gappedConsensus = gappedConsensus;
	}

	@Transient
	public NucleotideSequence getUngappedConsensus() {
		// Builds a new sequence on every call by removing the gaps from the stored gapped string.
		// It is marked @Transient because it is derived and so has no column of its own.
		return new NucleotideSequenceBuilder(getGappedConsensus()).ungap().build();
	}

	/**
	 * The segment name.
	 */
	@Column(name = "com_name")
	public String getCommonName() {
		return commonName;
	}

	protected void setCommonName(String commonName) {
		this.commonName = commonName;
	}

	@Column(name = "comment")
	public String getComment() {
		return comment;
	}

	protected void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * Hibernate runs this subquery when it loads the row, so the count is the number of asmbl_link
	 * rows at load time. Formula properties are read-only, so the setter's value is never written
	 * back.
	 */
	@Formula("(select count(*) from asmbl_link l where l.asmbl_id = asmbl_id)")
	public int getNumberOfSequences() {
		return numberOfSequences;
	}

	protected void setNumberOfSequences(int numberOfSequences) {
		this.numberOfSequences = numberOfSequences;
	}

	@Override
	public int hashCode() {
		// Hash and equality use only the id, so two instances loaded for the same asmbl_id are
		// equal whatever their other fields hold.
		return id;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Assembly)) {
			return false;
		}
		return getId() == ((Assembly) obj).getId();
	}

	@Override
	public String toString() {
		return "Assembly " + getId() + " (" + getCommonName() + ")";
	}
}
