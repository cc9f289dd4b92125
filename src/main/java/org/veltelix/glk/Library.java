package org.veltelix.glk;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapKey;
import javax.persistence.OneToMany;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.SecondaryTable;
import javax.persistence.SecondaryTables;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;

/**
 * <code>Library</code> models a named library of an <code>Extent</code>.
 * It is identified by a specific <code>CloningSystem</code>, some description, and an approximate range of possible insert size.
 */
@Entity
@Table(name = "Library")
@SecondaryTables( { @SecondaryTable(name = "Library_Policy", pkJoinColumns = { @PrimaryKeyJoinColumn(name = "Library_id", referencedColumnName="Library_id") }) })
public class Library {

	private EUID id;

	private Extent parentExtent;

	private CloningSystem cloningSystem;

	private String description;

	private int nominalSize;

	private String limsRef;

	private Integer minSize;

	private Integer maxSize;

	private Experiment experiment;

	private Map<Experiment,LibraryStatGroup> statGroups;

	public Library() {
		this.statGroups = new HashMap<Experiment, LibraryStatGroup>();
	}

	/**
	 * Constructor
	 * 
	 * @param limsRef A unique identifier for the library
	 * @param parent The parent extent of this library
	 * @param size The nominal base pair insert size of the library
	 * @param desc A description
	 */
	public Library(String limsRef, Extent parent, int size, String desc) {
		// Min and max start equal to the nominal size, e.g. size 2000 gives the range 2000..2000.
		this();
		this.limsRef = limsRef;
		this.parentExtent = parent;
		this.nominalSize = size;
		this.maxSize = size;
		this.minSize = size;
		this.description = desc;
		// Each library gets its own starting experiment, but no stat group is made for it, so
		// getCurrentStatGroup returns null until one is created for this experiment.
		this.experiment = new Experiment("glk", "Initial state of Library:" + limsRef);
	}

	/**
	 * Constructor
	 * 
	 * @param limsRef A unique identifier for the library
	 * @param parent The parent extent of this library
	 * @param size The nominal base pair insert size of the library
	 */
	public Library(String limsRef, Extent parent, int size) {
		// Description stays null.
		this(limsRef, parent, size, null);
	}

	/**
	 * The unique identifier for this library
	 * 
	 * @return An EUID
	 */
	@Id
	@Type(type = "org.veltelix.glk.hibernate.EUIDUserType")
	@GeneratedValue(generator = "EUID")
	@GenericGenerator(name = "EUID", strategy = "org.veltelix.glk.hibernate.EUIDGenerator")
	@Column(name = "Library_id", unique = true, nullable = false, insertable = true, updatable = false)
	public EUID getId() {
		return this.id;
	}

	public void setId(EUID id) {
		this.id = id;
	}

	/**
	 * Gets the parent extent of this library -- the physical material used to create the library
	 * 
	 * @return An <code>Extent</code>
	 */
	@ManyToOne(cascade = { CascadeType.PERSIST }, fetch = FetchType.LAZY)
	@JoinColumn(name = "Extent_id", unique = false, nullable = false, insertable = true, updatable = true)
	@Cascade({org.hibernate.annotations.CascadeType.SAVE_UPDATE})
	public Extent getParentExtent() {
		return this.parentExtent;
	}

	public void setParentExtent(Extent extent) {
		this.parentExtent = extent;
	}

	/**
	 * Gets the cloning system used to derive this library
	 * 
	 * @return A <code>CloningSystem</code>
	 */
	@ManyToOne(cascade = { CascadeType.PERSIST }, fetch = FetchType.LAZY)
	@JoinColumn(name = "CloningSystem_id", unique = false, nullable = true, insertable = true, updatable = true)
	@Cascade({org.hibernate.annotations.CascadeType.SAVE_UPDATE})
	public CloningSystem getCloningSystem() {
		return this.cloningSystem;
	}

	public void setCloningSystem(CloningSystem cloningSystem) {
		this.cloningSystem = cloningSystem;
	}

	/**
	 * A descriptive note about this library, if any
	 * 
	 * @return A String note. May be <code>null</code>.
	 */
	@Column(name = "description", unique = false, nullable = true, insertable = true, updatable = true)
	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * The nominal base pair insert size of this library
	 * 
	 * @return An integer
	 */
	@Column(name = "nominal_size", unique = false, nullable = false, insertable = true, updatable = true)
	public int getNominalSize() {
		return this.nominalSize;
	}

	public void setNominalSize(int nominalSize) {
		this.nominalSize = nominalSize;
	}

	/**
	 * A unique identifier for this library
	 * 
	 * @return A String; it is unique to all other library refs
	 */
	@Column(name = "lims_ref", unique = true, nullable = false, insertable = true, updatable = true)
	public String getReference() {
		// The reference is unique and is the only field used by equals and hashCode.
		return this.limsRef;
	}

	public void setReference(String ref) {
		this.limsRef = ref;
	}

	/**
	 * The minimum possible insert size as discovered by library
	 * characterization. May be <code>null</code> if unknown.
	 * 
	 * @return An Integer
	 */
	@Column(name = "min_size", table = "Library_Policy", unique = false, nullable = true, insertable = true, updatable = true)
	public Integer getMinSize() {
		// Stored in the secondary table Library_Policy, joined on Library_id, as are max_size and
		// Experiment_id.
		return this.minSize;
	}

	public void setMinSize(Integer minSize) {
		this.minSize = minSize;
	}

	/**
	 * The maximum possible insert size as discovered by library
	 * characterization. May be <code>null</code> if unknown.
	 * 
	 * @return An Integer
	 */
	@Column(name = "max_size", table = "Library_Policy", unique = false, nullable = true, insertable = true, updatable = true)
	public Integer getMaxSize() {
		return this.maxSize;
	}

	public void setMaxSize(Integer maxSize) {
		this.maxSize = maxSize;
	}

	/**
	 * The current <code>Experiment</code> associated with all of the
	 * properties of this library.
	 * 
	 * @return An <code>Experiment</code>, or <code>null</code> if not set.
	 */
	@ManyToOne(cascade = { CascadeType.PERSIST }, fetch = FetchType.LAZY)
	@JoinColumn(name = "Experiment_id", table = "Library_Policy", unique = false, nullable = true, insertable = true, updatable = true)
	@Cascade({org.hibernate.annotations.CascadeType.SAVE_UPDATE})
	public Experiment getExperiment() {
		return this.experiment;
	}

	public void setExperiment(Experiment experiment) {
		this.experiment = experiment;
	}

	// Keyed by experiment. LibraryStatGroup.library owns the link, and DELETE_ORPHAN deletes a
	// group once it is removed from this map.
	@OneToMany(cascade=CascadeType.ALL,fetch=FetchType.LAZY,mappedBy="library")
	@MapKey(name="experiment")
	@Cascade({org.hibernate.annotations.CascadeType.SAVE_UPDATE, org.hibernate.annotations.CascadeType.DELETE_ORPHAN})
	public Map<Experiment, LibraryStatGroup> getStatGroups() {	    
		return this.statGroups;
	}

	protected void setStatGroups(Map<Experiment, LibraryStatGroup> statGroups) {
		this.statGroups = statGroups;
	}
	
	@Transient
	public LibraryStatGroup getStatGroup(Experiment exp){

		// Returns null when no group has an equal experiment key.
		return this.getStatGroups().get(exp);
	}
	public LibraryStatGroup createNewStatGroup(){
		// Each call makes a new Experiment and declares it current.
		return createNewStatGroup(new Experiment("glk"));
	}
	public LibraryStatGroup createNewStatGroup(Experiment exp){
		return createNewStatGroup(exp,true);
	}

	public LibraryStatGroup createNewStatGroup(Experiment exp,
			boolean declareCurrent) {
		LibraryStatGroup group = this.buildNewStatGroup(exp);
		// Replaces any group already stored under an equal experiment.
		this.statGroups.put(group.getExperiment(), group);
		
		// With declareCurrent false, the experiment is still set when none is current, so the
		// first group created always becomes current.
		if(declareCurrent || getExperiment() == null){
			this.experiment = exp;
		}
		return group;		
	}
	
	// Subclasses may override to build a different group; the map key is taken from the built
	// group's experiment.
	protected LibraryStatGroup buildNewStatGroup(Experiment exp) {
		return new LibraryStatGroup(this, exp);
	}
	
	@Transient
	public LibraryStatGroup getCurrentStatGroup(){
		// Null if no experiment is current or no group exists for it.
		return getStatGroup(experiment);
	}
		
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getReference() == null) ? 0 : getReference().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so a subclass instance never equals a plain Library even
		// with the same reference.
		if (getClass() != obj.getClass())
			return false;
		Library other = (Library) obj;
		if (getReference() == null) {
			if (other.getReference() != null)
				return false;
		} else if (!getReference().equals(other.getReference()))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// The id is null until one is generated, so this shows "Library null" before saving.
		return String.format("Library %s",getId());
	}
}
