/*
 * Maps one row of asmbl_link, which places a sequence read inside an assembly. The composite id
 * and the two many-to-one links share the asmbl_id and seq_name columns, and offset, gapped
 * sequence and the left and right read ends are stored. Ungapped length, gap count, coordinates,
 * direction and valid range are all computed from those stored values. The length, gap and end
 * getters therefore rely on setGappedSequence having run first.
 */
package org.veltelix.glk;

import java.io.Serializable;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Cascade;
import org.veltelix.jillion.core.Range;

@Entity
@Table(name="asmbl_link")
public class AssemblySequenceRead implements Serializable, Coordinated {

	private static final long serialVersionUID = -8879071514371756575L;
	private AssemblySequenceReadId id;
	private long offset;
	private int ungappedLength;
	private int numberOfGaps;
	private String gappedSequence;
	private int sequenceLeft;
	private int sequenceRight;
	private SequenceRead sequenceRead;
	private Assembly contig;
	
	/**
	 * The key's contigId and sequenceName go to asmbl_id and seq_name, the same columns the two
	 * associations below join on.
	 */
	@Id
	@AttributeOverrides({@AttributeOverride(name="contigId",column=@Column(name="asmbl_id")),
		                 @AttributeOverride(name="sequenceName",column=@Column(name="seq_name"))})
	public AssemblySequenceReadId getId() {
		return id;
	}
	public void setId(AssemblySequenceReadId id) {
		this.id = id;
	}
	
	@Column(name="offset")
	public long getOffset() {
		return offset;
	}
	public void setOffset(long offset) {
		this.offset = offset;
	}
	@Transient
	public int getUngappedLength() {
		return ungappedLength;
	}
	@Transient
	public int getNumberOfGaps() {
		return numberOfGaps;
	}

	@Override
	@Transient
	public Long getEndCoordinate() {
		// The end is inclusive and counts gap characters. Offset 100 with AC-GT, length 5, gives
		// 100 + 5 - 1 = 104. If no gapped sequence is set, this throws NullPointerException.
		return getOffset() + getGappedSequence().length() -1;
	}
	@Override
	@Transient
	public Long getStartCoordinate() {
		return getOffset();
	}
	
	
	@Column(name="lsequence", insertable=true, nullable=false, updatable=true)
	public String getGappedSequence() {
		return gappedSequence;
	}
	
	public void setGappedSequence(String gappedSequence) {
		this.gappedSequence = gappedSequence;
		// The gap counts are derived here rather than stored. AC-GT strips to ACGT, giving an
		// ungapped length of 4 and 5 - 4 = 1 gap. A null argument is stored first and then throws
		// NullPointerException.
		setUngappedLength(this.gappedSequence.replaceAll("[-]","").length());
		setNumberOfGaps(this.gappedSequence.length() - ungappedLength);
	}
	public void setUngappedLength(int ungappedLength) {
		this.ungappedLength = ungappedLength;
	}
	public void setNumberOfGaps(int numberOfGaps) {
		this.numberOfGaps = numberOfGaps;
	}
	
	/**
	 * Returns the original direction
	 * of the {@link SequenceRead} (if the sequence was reversed
	 * complemented to align to the assembly)
	 */
	@Transient
	public SequenceDirection getDirection() {
		// Left 10 and right 50 give FORWARD. Left 50 and right 10, or two equal ends, give
		// REVERSE.
		if(getSequenceLeft()<getSequenceRight()){
			return SequenceDirection.FORWARD;
		}
		return SequenceDirection.REVERSE;
	}
	
	
	@Transient
	public Range getValidRange(){
		//ranges are always forward direction
		if(getDirection() ==SequenceDirection.FORWARD){
			return Range.of(Range.CoordinateSystem.RESIDUE_BASED, getSequenceLeft(), getSequenceRight());
		}
		// For a reverse read the ends are swapped so the range still runs low to high: left 50 and
		// right 10 give 10 to 50.
		return Range.of(Range.CoordinateSystem.RESIDUE_BASED, getSequenceRight(), getSequenceLeft());
	}
	
	@Column(name="seq_lend")
	protected int getSequenceLeft() {
		return sequenceLeft;
	}
	protected void setSequenceLeft(int sequenceLeft) {
		this.sequenceLeft = sequenceLeft;
	}
	@Column(name="seq_rend")
	protected int getSequenceRight() {
		return sequenceRight;
	}
	protected void setSequenceRight(int sequenceRight) {
		this.sequenceRight = sequenceRight;
	}
	/**
	 * insertable and updatable are false, so seq_name is written only through the id and never
	 * through this link.
	 */
	@ManyToOne(cascade = {CascadeType.PERSIST},fetch = FetchType.LAZY)
    @JoinColumn(name="seq_name", referencedColumnName="seq_name", nullable=false, insertable=false, updatable=false)
    @Cascade({org.hibernate.annotations.CascadeType.SAVE_UPDATE})
	public SequenceRead getSequenceRead() {
		return sequenceRead;
	}
	public void setSequenceRead(SequenceRead sequence) {
		this.sequenceRead = sequence;
	}
	
	/**
	 * Likewise, asmbl_id is written only through the id.
	 */
	@ManyToOne(cascade = {CascadeType.PERSIST},fetch = FetchType.LAZY)
    @JoinColumn(name="asmbl_id", referencedColumnName="asmbl_id", nullable=false, insertable=false, updatable=false)
    @Cascade({org.hibernate.annotations.CascadeType.SAVE_UPDATE})
	public Assembly getContig() {
		return contig;
	}
	public void setContig(Assembly contig) {
		this.contig = contig;
	}
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append(getContig());
		result.append(":");
		result.append(getSequenceRead());
		return result.toString();
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hash and equality use only the id, so two links with equal ids match whatever their
		// offsets or sequences. A null id adds 0, giving a hash of 31.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final AssemblySequenceRead other = (AssemblySequenceRead) obj;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
	
	
	
	
	

}
