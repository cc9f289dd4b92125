/*
 * Holds one string value for an extent under an attribute type, identified by an embedded
 * composite key of that extent and type. The extent and type accessors read and change the key
 * object itself. Their join columns are not insertable or updatable, so those columns are written
 * only through the key mapping. Equality and hashing follow the key, so they depend on Extent's
 * reference and type and on the attribute type's equals.
 */
package org.veltelix.glk;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.veltelix.jillion.core.util.ObjectsUtil;

@Entity
@Table(name = "ExtentAttribute")
public class ExtentAttribute
implements Attribute<Extent, ExtentAttributeType>
{
	private ExtentAttributeId id;
	private String value;

	/**
	 * The id stays null until Hibernate sets it, so hashCode, getExtent and getType need the id
	 * set first.
	 */
	protected ExtentAttribute()
	{
	}

	public ExtentAttribute(Extent extent, ExtentAttributeType type, String value)
	{
		this();
		this.id = new ExtentAttributeId(extent, type);
		this.value = value;
	}

	@Override
	@Column(name="value", unique = false, nullable = false, insertable = true, updatable = true)
	public String getValue()
	{
		return value;
	}

	@Override
	public void setValue(String value)
	{
		this.value = value;
	}

	/**
	 * The overrides name the key's columns Extent_id and ExtentAttributeType_id. These are the
	 * same columns the read-only associations below join on.
	 */
	@EmbeddedId
	@AttributeOverrides( {
		@AttributeOverride(name="extent", column=@Column(name="Extent_id") ),
		@AttributeOverride(name="extentAttributeType", column=@Column(name="ExtentAttributeType_id") )
	} )
	public ExtentAttributeId getId()
	{
		return id;
	}

	protected void setId(ExtentAttributeId extentAttributeId)
	{
		this.id = extentAttributeId;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Based only on the key; the value plays no part, so two attributes with the same extent
		// and type but different values are equal.
		result = prime * result + this.getId().hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (!(obj instanceof ExtentAttribute))
		{
			return false;
		}
		ExtentAttribute other = (ExtentAttribute) obj;
		return ObjectsUtil.nullSafeEquals(this.getId(), other.getId());
	}
	
	@ManyToOne
	@JoinColumn(name = "Extent_id", unique = false, nullable = false, insertable = false, updatable = false)
	public Extent getExtent()
	{
		return this.getId().getExtent();
	}

	/**
	 * Changing the extent or type changes the key and therefore hashCode, so it should happen
	 * before the attribute enters a hash-based collection.
	 */
	public void setExtent(Extent extent)
	{
		this.getId().setExtent(extent);
	}

	@Override
	@ManyToOne(targetEntity = ExtentAttributeType.class)
	@JoinColumn(name = "ExtentAttributeType_id", unique = false, nullable = false, insertable = false, updatable = false)
	public ExtentAttributeType getType()
	{
		return this.getId().getType();
	}

	public void setType(ExtentAttributeType type)
	{
		this.getId().setType(type);
	}
	
	@Override
	public String toString()
	{
		return "ExtentAttribute [id="+this.id+", value="+this.value+"]";
	}
}
