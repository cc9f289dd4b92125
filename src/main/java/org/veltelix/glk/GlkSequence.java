package org.veltelix.glk;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapKey;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;
import org.hibernate.annotations.Type;
import org.veltelix.jillion.core.util.ObjectsUtil;

/**
 * <code>GlkSequence</code> models a named sequence and its basecalls.
 */
@Entity
@Table(name = "sequence")
public class GlkSequence implements Serializable{


	/**
	 * Serialized through this class's fields, so changing their types or meaning affects any
	 * stored serialized instances unless this id is updated too.
	 */
	private static final long serialVersionUID = -5835099727850641255L;

	private int id;

	private String name;

	private Date created;
	
	private String createUser;

	private Basecalls currentBasecalls;
	
	private Map<Integer, Basecalls> basesByVersion;
	/**
	 * Seq features details
	 */
	private Map<Feature.Type, Feature> featuresByType;
	
	private SequenceRead sequenceRead;
	
	private SangerTrash trash;

	/**
	 * Empty constructor
	 */
	public GlkSequence() {
		// default time to now
		this.created = new Date();
		// default creation user to "glk"
		this.createUser = "glk";
		// empty map
		this.basesByVersion = new HashMap<Integer, Basecalls>();
		// empty features
		this.featuresByType = new HashMap<Feature.Type, Feature>();
	}

	/**
	 * Constructor
	 * 
	 * @param id
	 *            A primary ID
	 * @param name
	 *            The name of this sequence
	 * @param latestBases
	 *            The most recently submitted or derived basecalls written to
	 *            this sequence
	 * @param basesByVersion
	 *            All of the basecalls written to this sequence (including all
	 *            prior version of the current basecalls)
	 */
	public GlkSequence(int id, String name, Basecalls latestBases,
			Map<Integer, Basecalls> basesByVersion) {
		// Delegates to the three-argument constructor, which replaces the default empty version
		// map with the one given; the id is assigned afterwards.
		this(name,latestBases,basesByVersion);
		this.id = id;
	}

	/**
	 * Constructor
	 * 
	 * @param name
	 *            The name of this sequence
	 * @param latestBases
	 *            The most recently submitted or derived basecalls written to
	 *            this sequence
	 * @param basesByVersion
	 *            All of the basecalls written to this sequence
	 */
	public GlkSequence(String name, Basecalls latestBases,
			Map<Integer, Basecalls> basesByVersion) {
		this();
		this.name = name;
		this.currentBasecalls = latestBases;
		// Replaces the empty map made by this(). Passing null leaves no map, and setBases would
		// then throw NullPointerException.
		this.basesByVersion = basesByVersion;
	}

	public GlkSequence(String name) {
		this();
		this.name = name;
	}

	/**
	 * Constructor setting every property of the sequence.
	 */
	public GlkSequence(int id, String name,
			Map<Integer, Basecalls> basesByVersion, String createUser,
			Date created, Basecalls currentBasecalls,
			Map<Feature.Type, Feature> featuresByType, SangerTrash trash,
			SequenceRead sequenceRead) {

		// This constructor does not call this(), so no defaults are applied: null maps, date or
		// user stay null exactly as passed.
		this.id = id;
		this.name = name;
		this.basesByVersion = basesByVersion;
		this.createUser = createUser;
		this.created = created;
		this.currentBasecalls = currentBasecalls;
		this.featuresByType = featuresByType;
		this.trash = trash;
		this.sequenceRead = sequenceRead;
	}
	/**
	 * Returns the primary key for this sequence. This is an
	 * auto-increment value, not a GUID
	 * 
	 * @return An integer
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id", unique = true, nullable = false, insertable = true, updatable = false)
	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Name is unique and not updatable. equals and hashCode use only the name, so renaming a
	 * sequence held in a hashed collection makes it unfindable there.
	 */
	@Column(name = "seq_name", unique = true, nullable = false, insertable = true, updatable = false)
	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The current basecalls are held apart from basesByVersion; setting them does not add an entry
	 * to the version map.
	 */
	@ManyToOne(cascade={CascadeType.PERSIST}, fetch=FetchType.LAZY)
	@JoinColumn(name = "latest_bases_id", unique = false, nullable = true, insertable = true, updatable = true)
	public Basecalls getCurrentBasecalls() {
		return this.currentBasecalls;
	}

	public void setCurrentBasecalls(Basecalls latestBases) {
		this.currentBasecalls = latestBases;
	}
	
	@OneToMany(cascade=CascadeType.ALL,fetch=FetchType.LAZY,mappedBy="sequence")
	@MapKey(name="version")
	public Map<Integer, Basecalls> getBasesByVersion() {
		return basesByVersion;
	}

	public void setBasesByVersion(Map<Integer, Basecalls> basesByVersion) {
		this.basesByVersion = basesByVersion;
	}

	/**
	 * Replaces any basecalls already stored under the same version. The map is mappedBy
	 * "sequence", so the back-reference on the basecalls is what links them when persisted.
	 */
	public void setBases(int version, Basecalls bases){
		basesByVersion.put(version, bases);
		bases.setSequence(this);
	}
	@OneToMany(cascade=CascadeType.ALL,fetch=FetchType.LAZY,mappedBy="sequence")
	@MapKey(name="type")
	public Map<Feature.Type, Feature> getFeaturesByType() {
		return featuresByType;
	}

	public void setFeaturesByType(Map<Feature.Type, Feature> featuresByType) {
		this.featuresByType = featuresByType;
	}
	/**
	 * Holds one feature per type; a second feature of the same type replaces the first in the map.
	 */
	public void setFeature(Feature seqFeature) {
           seqFeature.setSequence(this);
           featuresByType.put(seqFeature.getType(), seqFeature);
	}

	/**
	 * The created field is stored as phred_date and cannot be changed after insert.
	 */
	@Column(name = "phred_date", unique = false, nullable = false, insertable = true, updatable = false)
	@Temporal(TemporalType.TIMESTAMP)
	public Date getLoadDate() {
		return this.created;
	}

	public void setLoadDate(Date created) {
		this.created = created;
	}

	@Column(name = "ed_pn", unique = false, nullable = false, insertable = true, updatable = false)
	public String getCreationUser() {
		return this.createUser;
	}

	public void setCreationUser(String createUser) {
		this.createUser = createUser;
	}

	@Override
	public int hashCode() {
		// Uses only the name, matching equals; e.g. two sequences both with a null name are equal
		// and hash alike.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((getName() == null) ? 0 : getName().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;

		// instanceof, not getClass, so subclass instances with the same name compare equal;
		// getters are used rather than fields for the same reason.
		if (!(obj instanceof GlkSequence))
			return false;
		GlkSequence other = (GlkSequence) obj;
		return ObjectsUtil.nullSafeEquals(getName(),other.getName());
	}
		
	/**
	 * Joins on seq_name through a formula, so that getName stays the only property on that column
	 * (Feature joins on it) and setSequenceRead never changes the stored link.
	 */
	@ManyToOne(optional=true, fetch=FetchType.LAZY)
	@JoinColumnsOrFormulas({ @JoinColumnOrFormula(formula=@JoinFormula(value="seq_name", referencedColumnName="seq_name")) })
	public SequenceRead getSequenceRead(){
		return sequenceRead;
	}	
	public void setSequenceRead(SequenceRead sequenceRead){
		this.sequenceRead = sequenceRead;
	}
	
	@Column(name = "trash")
	@Type(type = "org.veltelix.glk.hibernate.NullTrashUserType")
	public SangerTrash getTrash(){
		return trash;
	}

	public void setTrash(SangerTrash trash){
		this.trash = trash; 
	}

	@Override
	public String toString() {
		return "GlkSequence [name=" + name + ", trash=" + trash + "]";
	}
}
