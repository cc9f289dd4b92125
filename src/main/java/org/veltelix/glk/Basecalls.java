/*
 * Persists one set of base calls in the bases table. Its qualities go to the qualities table and
 * its peak positions to the peaks table, and both are keyed by a bases_id that matches the main
 * id. Named Hibernate user types convert Qualities and Positions to and from single columns. Each
 * set has an optional, lazily loaded link to its sequence.
 */
package org.veltelix.glk;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.SecondaryTable;
import javax.persistence.SecondaryTables;
import javax.persistence.Table;

import org.hibernate.annotations.Type;

@Entity
@Table(name="bases")
@SecondaryTables(value={
	@SecondaryTable(name="qualities",pkJoinColumns=@PrimaryKeyJoinColumn(name="bases_id", referencedColumnName="id")),
	@SecondaryTable(name="peaks",pkJoinColumns=@PrimaryKeyJoinColumn(name="bases_id", referencedColumnName="id"))})
public class Basecalls 
	{
	
	private long id;
	private int version;
	private String bases;
	private Qualities qualities;
	private Positions positions;
	private Double averageQuality;
	private GlkSequence sequence;
	
	public Basecalls() {}
	// The id stays 0 here, and the database assigns it on insert under the IDENTITY strategy.
	public Basecalls(int version,String bases,Qualities qualities,Positions positions,GlkSequence sequence,Double avgQualities) {
		this.version = version;
		this.bases = bases;
		this.qualities = qualities;
		this.positions = positions;
		this.sequence = sequence;
		this.averageQuality = avgQualities;
	}
	// Delegates all other fields to the constructor above, then sets the given id.
	public Basecalls(long id,int version,String bases,Qualities qualities,Positions positions,GlkSequence sequence,Double avgQualities) {
		this(version,bases,qualities,positions,sequence,avgQualities);
		this.id=id;
	}
	
	@Id @GeneratedValue(strategy=GenerationType.IDENTITY)
	@Column(name="id", unique=true, nullable = false, insertable=true, updatable=false)
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	// The version column is not updatable, so a changed version is not written on update.
	@Column(name="version",unique=false, nullable = false, insertable=true, updatable=false)
	public int getVersion() {
		return version;
	}
	
	public void setVersion(int version) {
		this.version = version;
	}
	
	@Column(name="sequence",unique=false, nullable = false, insertable=true, updatable=true)
	public String getBases() {
		return bases;
	}
	
	public void setBases(String bases) {
		this.bases = bases;
	}
	
	@Type(type="org.veltelix.glk.hibernate.QualitiesUserType")
	@Column(table="qualities",name="quality")
	public Qualities getQualities() {
		return qualities;
	}
	
	public void setQualities(Qualities qualities) {
		this.qualities = qualities;
	}
	
	@Type(type="org.veltelix.glk.hibernate.PositionsUserType")
	@Column(table="peaks",name="positions")
	public Positions getPositions() {
		return positions;
	}
	
	public void setPositions(Positions positions) {
		this.positions = positions;
	}
	
	// sequence_id may be null and is written only on insert, so later updates leave the stored
	// link unchanged.
	@ManyToOne(cascade = {CascadeType.PERSIST},fetch = FetchType.LAZY)
    @JoinColumn(name="sequence_id",
    		unique=false,nullable=true, insertable=true, updatable=false)
	public GlkSequence getSequence() {
		return this.sequence;
	}
	
	public void setSequence(GlkSequence sequence) {
		this.sequence = sequence;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit id into an int by XOR of its high and low halves. Id 5 gives 5 ^ 0 = 5,
		// so the hash is 31 * 1 + 5 = 36.
		result = prime * result + (int) (getId() ^ (getId() >>> 32));
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Basecalls))
			return false;
		Basecalls other = (Basecalls) obj;
		// Like the hash, equality uses only the id, so any two instances with the same id are
		// equal, including ones still holding 0 before insert.
		return getId() == other.getId();
	}
	
	// A Double rather than a double, so the value can be null to match the nullable column.
	@Column(name="avg_quality",unique=false, nullable = true, insertable=true, updatable=true)
	public Double getAverageQuality() {
		return averageQuality;
	}
	
	public void setAverageQuality(Double averageQuality) {
		this.averageQuality = averageQuality;
	}

	
}
