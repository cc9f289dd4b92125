/*
 * Models one node in a persisted tree of extents. Each extent has a type, a reference string, an
 * optional parent, child extents, sequence reads, an optional library and a map of typed string
 * attributes. Hibernate maps the getters, and the protected accessors expose the live collections
 * it fills. The public getters wrap those collections in unmodifiable views, so changes go through
 * addChild, addSequence and setAttribute. Tree queries recurse along the parent or child links.
 * Equality and hashing use the reference and type, and ordering uses only the reference, so both
 * should be set before an extent goes into a hash set.
 */
package org.veltelix.glk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToOne;
import javax.persistence.MapKey;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.DiscriminatorFormula;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;
import org.veltelix.jillion.core.util.ObjectsUtil;

/**
 * All subclasses share the Extent table. The discriminator is not a column here; it is looked up
 * as the type column of the Extent_Type row that Extent_Type_id points to.
 */
@Entity
@Table(name = "Extent")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorFormula("(select Extent_Type.type from Extent_Type where Extent_Type.Extent_Type_id=Extent_Type_id)")

public class Extent
implements Attributable<Extent, ExtentAttribute, ExtentAttributeType>, Comparable<Extent>
{
	private EUID id;
	private Extent parent;
	private String description;
	private String reference;
	private ExtentType type;
	private Library library;
	/**
	 * Keyed by attribute type, so an extent holds at most one attribute per type.
	 */
	private Map<ExtentAttributeType, ExtentAttribute> attributes = new HashMap<ExtentAttributeType, ExtentAttribute>();
	/**
	 * Membership uses equals, so two children with the same type and reference cannot both be
	 * held.
	 */
	private Set<Extent> children = new HashSet<Extent>();
	private Set<SequenceRead> sequences = new HashSet<SequenceRead>();

	/**
	 * The parent is null, so getPath and getFirstParentWhoseTypeIs stop at this extent.
	 */
	public static Extent createRootExtent(ExtentType type, String reference)
	{
		return new Extent(type, reference, "The root Extent");
	}

	/**
	 * JPA needs a no-argument constructor to create entities before filling them from a row. The
	 * collections start empty from the field initializers.
	 */
	public Extent()
	{
	}

	public Extent(EUID id)
	{
		this();
		this.setId(id);
	}

	protected Extent(ExtentType type, String reference, String description)
	{
		this(type, reference, null, description);
	}

	public Extent(ExtentType type, String reference, Extent parent)
	{
		this(type, reference, parent, null);
	}

	/**
	 * Only sets the parent field and does not add this extent to the parent's children set;
	 * parent.addChild links both sides.
	 */
	public Extent(ExtentType type, String reference, Extent parent, String desc)
	{
		this();
		this.reference = reference;
		this.type = type;
		this.parent = parent;
		this.description = desc;
	}

	public Extent(ExtentType type, String reference, Extent parent, String description, Library library)
	{
		this(type, reference, parent, description);
		this.library = library;
	}

	/**
	 * The id is assigned after the chained constructors run, whereas the other constructors leave
	 * it null.
	 */
	public Extent(EUID id, ExtentType type, String reference, Extent parent, String description, Library library)
	{
		this(type, reference, parent, description, library);
		this.id = id;
	}

	/**
	 * Because the annotations are on getters, Hibernate reads and writes state through these
	 * accessors. The id comes from the EUID generator and its column is left out of updates.
	 */
	@Id
	@Type(type = "org.veltelix.glk.hibernate.EUIDUserType")
	@GeneratedValue(generator="EUID")
	@GenericGenerator(name="EUID", strategy = "org.veltelix.glk.hibernate.EUIDGenerator")
	@Column(name="Extent_id", unique=true, nullable=false, insertable=true, updatable=false)
	public EUID getId()
	{
		return id;
	}
	
	protected void setId(EUID id)
	{
		this.id = id;
	}

	/**
	 * Eager loading means fetching an extent also fetches its whole chain of ancestors. Persisting
	 * an extent with a new parent persists that parent too.
	 */
	@ManyToOne(cascade=CascadeType.PERSIST, fetch=FetchType.EAGER)
	@JoinColumn(name = "parent_id", unique = false, nullable = true, insertable = true, updatable = true)
	public Extent getParent()
	{
		return parent;
	}
	
	public void setParent(Extent parent)
	{
		this.parent = parent;
	}

	@Column(name="description", unique = false, nullable = true, insertable = true, updatable = true)
	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * Stored in ref_id, which is mapped non-null and unique. Changing it on an extent already in a
	 * hash set breaks lookups, because hashCode uses it.
	 */
	@Column(name="ref_id", unique = true, nullable = false, insertable = true, updatable = true)
	public String getReference()
	{
		return reference;
	}

	public void setReference(String reference)
	{
		this.reference = reference;
	}

	/**
	 * The type row also decides, through the discriminator formula, which subclass Hibernate
	 * instantiates.
	 */
	@ManyToOne(cascade=CascadeType.PERSIST, fetch=FetchType.LAZY)
	@JoinColumn(name = "Extent_Type_id", unique = false, nullable = false, insertable = true, updatable = true)
	public ExtentType getType()
	{
		return type;
	}

	public void setType(ExtentType type)
	{
		this.type = type;
	}
	
	@Override
	public String toString()
	{
		return getType().toString()+":"+getReference();
	}

	// ********************************************************
	// The following methods implement extent attributes.
	@OneToMany(cascade=CascadeType.ALL, fetch=FetchType.LAZY, mappedBy="id.extent")
	@MapKey(name="id.type")
	@org.hibernate.annotations.Cascade({org.hibernate.annotations.CascadeType.SAVE_UPDATE, org.hibernate.annotations.CascadeType.DELETE_ORPHAN})
	protected Map<ExtentAttributeType, ExtentAttribute> getAttributeMap()
	{
		return attributes;
	}

	protected void setAttributeMap(Map<ExtentAttributeType, ExtentAttribute> extentAttributes)
	{
		this.attributes = extentAttributes;
	}

	@Override
	@Transient
	public boolean hasAttribute(ExtentAttributeType type)
	{
		return getAttributeMap().containsKey(type);
	}

	@Override
	@Transient
	public ExtentAttribute getAttribute(ExtentAttributeType type)
	{
		return getAttributeMap().get(type);
	}

	@Override
	@Transient
	public Set<ExtentAttribute> getAllAttributes(Comparator<ExtentAttribute> comp)
	{
		// getAllAttributes() passes a null comparator to this overload.
		return GLKUtil.getValues(getAttributeMap(), comp);
	}

	@Override
	@Transient
	public Set<ExtentAttribute> getAllAttributes()
	{
		return this.getAllAttributes(null);
	}

	/**
	 * An existing attribute is updated in place, so its composite key stays the same. Only a
	 * missing type gets a new ExtentAttribute owned by this extent.
	 */
	@Override
	public void setAttribute(ExtentAttributeType type, String value)
	{

		if(hasAttribute(type))
		{
			getAttribute(type).setValue(value);
		}
		else
		{
			ExtentAttribute attr = new ExtentAttribute(this, type, value);
			getAttributeMap().put(type, attr);
		}
	}
	
	/**
	 * Values are copied type by type through setAttribute. Types present in src overwrite ours,
	 * types found only here are kept, and copies become rows owned by this extent rather than
	 * src's objects.
	 */
	@Override
	public void copyAttributes(Extent src)
	{
		for(ExtentAttribute attr : src.getAttributeMap().values())
		{
			setAttribute(attr.getType(), attr.getValue());
		}
	}

	/**
	 * The removed attribute becomes an orphan, so DELETE_ORPHAN deletes its row on flush;
	 * clearAllAttributes does the same for every row.
	 */
	@Override
	public void clearAttribute(ExtentAttributeType type)
	{
		getAttributeMap().remove(type);
	}

	@Override
	public void clearAllAttributes()
	{
		getAttributeMap().clear();
	}

	/**
	 * Joined through the Extent_Library table rather than a column on Extent. With cascade ALL,
	 * saving or deleting the extent also saves or deletes its library.
	 */
	@OneToOne(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
	@JoinTable(name = "Extent_Library"
		, joinColumns =
		{ @JoinColumn(name = "Extent_id"
		)}
	, inverseJoinColumns =
		{ @JoinColumn(name = "Library_id"
		)}
	)
	@org.hibernate.annotations.Cascade({org.hibernate.annotations.CascadeType.SAVE_UPDATE, org.hibernate.annotations.CascadeType.DELETE_ORPHAN})
	public Library getLibrary()
	{
		return library;
	}

	public void setLibrary(Library library)
	{
		this.library = library;
	}


	/**
	 * Live set that Hibernate fills from rows whose parent_id is this extent. Outside the class it
	 * is reachable only through the read-only getChildren view.
	 */
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy="parent")
	@org.hibernate.annotations.Cascade({org.hibernate.annotations.CascadeType.SAVE_UPDATE, org.hibernate.annotations.CascadeType.DELETE_ORPHAN})
	protected Set<Extent> getRealChildren()
	{
		return children;
	}

	protected void setRealChildren(Set<Extent> children)
	{
		this.children = children;
	}

	@Transient
	public Set<Extent> getChildren()
	{
		// The view reflects later changes to the set but throws UnsupportedOperationException on
		// add or remove.
		return Collections.unmodifiableSet(getRealChildren());
	}

	public boolean hasChildren()
	{
		return !getRealChildren().isEmpty();
	}

	public boolean hasChild(ExtentType type, String refId)
	{
		return getChild(type, refId) != null;
	}

	public Extent getChild(ExtentType type, String refId)
	{
		// Scans direct children only, and both type and reference must match; returns null when
		// nothing matches.
		for (Extent extent : getRealChildren())
		{
			if (extent.getType().equals(type)
					&& extent.getReference().equals(refId))
			{
				return extent;
			}
		}
		return null;
	}

	public Extent addChild(Extent child)
	{
		// The back-reference is set before the add so that parent_id is persisted correctly. If an
		// equal child (same type and reference) is already present, the set keeps that one, yet
		// the argument is still returned with its parent set.
		child.setParent(this);
		Set<? super Extent> children = getRealChildren();
		children.add(child);
		return child;
	}

	public Extent addChild(ExtentType childType, String childRef, String childDesc, Library childLib)
	{
		return addChild(new Extent(childType, childRef, this, childDesc, childLib));
	}

	/**
	 * These shorter overloads pass this extent's library, so a child created without one shares
	 * its parent's.
	 */
	public Extent addChild(ExtentType childType, String childRef, String childDesc)
	{
		return addChild(childType, childRef, childDesc, this.library);
	}

	public Extent addChild(ExtentType childType, String childRef)
	{
		return addChild(childType, childRef, null, this.library);
	}

	public boolean removeChild(Extent child)
	{
		return getRealChildren().remove(child);
	}

	@OneToMany(cascade=CascadeType.ALL, fetch=FetchType.LAZY, mappedBy="extent")
	@org.hibernate.annotations.Cascade({org.hibernate.annotations.CascadeType.SAVE_UPDATE, org.hibernate.annotations.CascadeType.DELETE_ORPHAN})
	protected Set<SequenceRead> getRealSequences()
	{
		return sequences;
	}

	protected void setRealSequences(Set<SequenceRead> seqReads)
	{
		this.sequences = seqReads;
	}

	@Transient
	public Set<SequenceRead> getSequences()
	{
		return Collections.unmodifiableSet(getRealSequences());
	}


	public SequenceRead addSequence(SequenceRead seqRead)
	{
		// Points the read at this extent before adding it to the live set.
		seqRead.setExtent(this);
		getRealSequences().add(seqRead);
		return seqRead;
	}

	public SequenceRead addSequence(GlkSequence seq, SequenceReadType type, SequenceDirection direction)
	{
		// This extent is passed to the SequenceRead constructor instead of calling setExtent.
		SequenceRead seqRead = new SequenceRead(seq, this, type, direction);
		getRealSequences().add(seqRead);
		return seqRead;
	}

	@Transient
	public Set<SequenceRead> getAllSequences()
	{
		return getAllSequences(new HashSet<SequenceRead>());
	}

	@Transient
	protected Set<SequenceRead> getAllSequences(Set<SequenceRead> seqs)
	{
		// One shared set accumulates this extent's reads, then each child's subtree depth first.
		// Reads that compare equal are held once.
		seqs.addAll(getRealSequences());
		for (Extent child : this.getChildren())
		{
			child.getAllSequences(seqs);
		}
		return seqs;
	}

	public int countAllSequences()
	{
		return countAllSequences(0);
	}

	protected int countAllSequences(int currentCount)
	{
		// Sums this extent's reads with each child's subtree count. Example: 2 reads here and two
		// children whose subtrees hold 1 and 3 reads give 6.
		int thisCount = getRealSequences().size();
		for (Extent child : this.getChildren())
		{
			thisCount += child.countAllSequences();
		}
		return thisCount;
	}

	@Transient
	protected List<Extent> getPath(List<Extent> path)
	{
		for (Extent extent : path)
		{
			if (extent.equals(this))
			{
				throw new RuntimeException("Circular Extent tree found.");
			}
		}
		// Recursing up to the root before appending puts the root first and this extent last.
		// Example: for root R, child C and grandchild G, G.getPath() gives [R, C, G].
		if (getParent() != null)
		{
			getParent().getPath(path);
		}
		path.add(this);
		return path;
	}

	@Transient
	public List<Extent> getPath()
	{
		return getPath(new ArrayList<Extent>());
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Uses the same two fields as equals and ignores id and parent, so two unsaved extents
		// with the same type and reference hash alike.
		result = prime * result + ((this.getReference() == null) ? 0 : this.getReference().hashCode());
		result = prime * result + ((this.getType() == null) ? 0 : this.getType().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		// The instanceof test lets subclass instances created through the discriminator equal
		// plain Extents with the same reference and type.
		if (!(obj instanceof Extent))
		{
			return false;
		}
		Extent other = (Extent)obj;
		// Reading the other object through getters makes a lazy Hibernate proxy load its state
		// instead of exposing its unset fields.
		return ObjectsUtil.nullSafeEquals(this.getReference(), other.getReference())
			&& ObjectsUtil.nullSafeEquals(this.getType(), other.getType());
	}
	
	// ***** return's the extent of type "type" from the parent-list;
	// ***** i.e., the first parent extent that is of type "type".

	public Extent getFirstParentWhoseTypeIs(ExtentType type)
	{
		// The search starts at this extent, so an extent of the wanted type returns itself.
		// Otherwise it walks up to the root and returns null if nothing matches.
		Extent parent = this;
		while (parent != null)
		{
			if (parent.getType().equals(type)) return parent;
			parent = parent.getParent();
		}
		return null;
	}

	public List<Extent> getDescendantsByType(ExtentType childType)
	{
		return getDescendantsByType(childType, null);
	}
	
	public List<Extent> getDescendantsByType(ExtentType childType, Integer levels)
	{
		return getDescendantsByType(this, childType, levels);
	}
	
	// ***** Recursively returns all descendants of type "childType".
	// ***** The parameter "levels" implies the levels of children to pursue.
	// ***** Setting "levels" below 1 returns an empty list. However,
	// ***** setting "levels" to null will exhaust all levels of children.
	 
	private List<Extent> getDescendantsByType(Extent parent, ExtentType childType, Integer levels)
	{
		List<Extent> found = new ArrayList<Extent>();
		if (levels != null && levels < 1) return found;
		// Each recursive call gets one level fewer. Example: with levels 2, children are searched
		// with 1 and grandchildren with 0, which returns empty, so the result covers two
		// generations. A child's matching descendants are added before the child itself.
		Integer newLevel = (levels == null ? null : levels-1);
		for (Extent child : parent.getChildren())
		{
			found.addAll(getDescendantsByType(child, childType, newLevel));
			if (child.getType().equals(childType))
			{
				found.add(child);
			}
		}
		return found;
	}
		
	@Override
	public int compareTo(Extent o)
	{
		// Ignores type. A null reference on either side throws NullPointerException.
		return this.getReference().compareTo(o.getReference());
	}
}
