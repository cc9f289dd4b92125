/*
 * Holds the statistics measured for one library under one experiment, with at most one LibraryStat
 * per LibraryStatType. Callers read through hasStatistic and getStatistic and write through
 * setStatistic, which reuses an existing entry or creates one via createNewStatistic and stores it
 * in the stats map before setting its value. Identity is the library and experiment pair, not the
 * generated id.
 */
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
import javax.persistence.Table;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;

/**
 * <code>LibraryStatGroup</code> is a container for all Library statistics associated with a given experiment.
 */
@Entity
@Table(name="Library_Experiment")
public class LibraryStatGroup {

	private EUID id;
	
	private Library library;
	
	private Experiment experiment;
	
	/**
	 * Keyed by statistic type; the persistence mapping fills it from each LibraryStat's type
	 * property.
	 */
	private Map<LibraryStatType, LibraryStat> stats;

	/**
	 * Empty constructor
	 */
	public LibraryStatGroup(){
		this.stats = new HashMap<LibraryStatType, LibraryStat>();
	}
	
	/**
	 * Constructor to declare connections to library and experiment
	 * 
	 * @param library parent library
	 * @param exp experiment
	 */
	public LibraryStatGroup(Library library, Experiment exp){
		// Chaining to the empty constructor guarantees the stats map exists before any statistic
		// is set.
		this();
		this.library = library;
		this.experiment = exp;
	}
	
	/**
	 * Identifier for this statistic group
	 * 
	 * @return an EUID
	 */
	@Id
	@Type(type = "org.veltelix.glk.hibernate.EUIDUserType")
	@GeneratedValue(generator = "EUID")
	@GenericGenerator(name = "EUID", strategy = "org.veltelix.glk.hibernate.EUIDGenerator")
	@Column(name = "Library_Experiment_id", unique = true, nullable = false, insertable = true, updatable = false)
	public EUID getId() {
		return this.id;
	}

	protected void setId(EUID id){
		this.id = id;
	}
	
	/**
	 * Gets the parent library
	 *    
	 * @return a <code>Library</code>
	 */
	@ManyToOne(cascade={CascadeType.PERSIST}, fetch=FetchType.LAZY)
	@Cascade({org.hibernate.annotations.CascadeType.SAVE_UPDATE, org.hibernate.annotations.CascadeType.DELETE_ORPHAN})
	@JoinColumn(name="Library_id", unique=false, nullable=false, insertable=true, updatable=false)
	public Library getLibrary() {
		return library;
	}

	/**
	 * @param library the parent <code>Library</code> of this group.
	 */
	protected void setLibrary(Library library){
		this.library = library;
	}
	
	/**
	 * The experiment used to measure the contained statistics
	 * 
	 * @return an <code>Experiment</code>
	 */
	@ManyToOne(cascade={CascadeType.PERSIST}, fetch=FetchType.LAZY)
	@Cascade({org.hibernate.annotations.CascadeType.SAVE_UPDATE})
	@JoinColumn(name="Experiment_id", unique=false, nullable=false, insertable=true, updatable=false)
	public Experiment getExperiment() {
		return experiment;
	}

	protected void setExperiment(Experiment experiment) {
		this.experiment = experiment;
	}

	/**
	 * Mapped by the group property on LibraryStat with cascade ALL, so persisting or removing this
	 * group does the same to its stats.
	 */
	@OneToMany(cascade=CascadeType.ALL,fetch=FetchType.LAZY,mappedBy="group")
	@MapKey(name="type")
	protected Map<LibraryStatType, LibraryStat> getStats() {
		return stats;
	}

	protected void setStats(Map<LibraryStatType, LibraryStat> stats) {
		this.stats = stats;
	}
	
	public boolean hasStatistic(LibraryStatType type){
	    
		return this.getStats().containsKey(type);
	}
	
	public LibraryStat getStatistic(LibraryStatType type){
		return this.getStats().get(type);
	}
	
	/**
	 * Updates in place when the type is present, otherwise creates and registers a new stat;
	 * either way the returned stat holds the given value. For example, two calls with the same
	 * type and values "5" then "7" leave one entry whose value is "7".
	 */
	public LibraryStat setStatistic(LibraryStatType type, String value){
		LibraryStat stat;
	    if(this.hasStatistic(type)){
	    	stat = this.getStatistic(type);
	    }else{
	    	stat = this.createNewStatistic(type);
		// Without this put, a later hasStatistic would miss the new stat and each call would
		// create another.
		getStats().put(type, stat);
	    }
	    stat.setValue(value);
	    return stat;
	}
	
	/**
	 * Subclasses can override this to supply their own LibraryStat; the default links the stat
	 * back to this group.
	 */
	protected LibraryStat createNewStatistic(LibraryStatType type){
		return new LibraryStat(this, type);
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Built from the same two properties equals compares, so equal groups hash alike; a group
		// with neither set hashes to 31 * 31 = 961.
		result = prime * result + ((getExperiment() == null) ? 0 : getExperiment().hashCode());
		result = prime * result + ((getLibrary() == null) ? 0 : getLibrary().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof LibraryStatGroup))
			return false;
		LibraryStatGroup other = (LibraryStatGroup) obj;
		if (getExperiment() == null) {
			if (other.getExperiment() != null)
				return false;
		} else if (!getExperiment().equals(other.getExperiment()))
			return false;
		if (getLibrary() == null) {
			if (other.getLibrary() != null)
				return false;
		} else if (!getLibrary().equals(other.getLibrary()))
			return false;
		return true;
	}
	
	
}
