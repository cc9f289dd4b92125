/*
 * Composite primary key of an extent attribute: the owning extent plus the attribute type, each
 * mapped as a lazy many-to-one. It is Serializable and defines value-based equals and hashCode,
 * which JPA requires of an embedded id.
 */
package org.veltelix.glk;

import java.io.Serializable;

import javax.persistence.CascadeType;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import org.veltelix.jillion.core.util.ObjectsUtil;

public class ExtentAttributeId implements Serializable {

	private static final long serialVersionUID = -5620156102145060120L;
	private Extent extent;
	private ExtentAttributeType extentAttributeType;
	
	protected ExtentAttributeId() {
		
	}
	
	public ExtentAttributeId(Extent extent, ExtentAttributeType extentAttributeType) {
		this();
		this.extent = extent;
		this.extentAttributeType = extentAttributeType;
	}

	/**
	 * Persisting a key that refers to a new extent or type persists that object too.
	 */
	@ManyToOne(cascade=CascadeType.PERSIST, fetch=FetchType.LAZY)
	@JoinColumn(name = "Extent_id", unique = false, nullable = false, insertable = true, updatable = true)
	public Extent getExtent()
	{
		return extent;
	}

	public void setExtent(Extent extent)
	{
		this.extent = extent;
	}
	
	@ManyToOne(cascade=CascadeType.PERSIST, fetch=FetchType.LAZY)
	@JoinColumn(name = "ExtentAttributeType_id", unique = false, nullable = false, insertable = true, updatable = true)
	public ExtentAttributeType getType()
	{
		return extentAttributeType;
	}

	public void setType(ExtentAttributeType extentAttributeType)
	{
		this.extentAttributeType = extentAttributeType;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null part contributes 0, and each non-null part contributes its own hash, so Extent's
		// reference and type feed this value.
		result = prime * result
				+ ((extent == null) ? 0 : extent.hashCode());
		result = prime * result
				+ ((extentAttributeType == null) ? 0 : extentAttributeType.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ExtentAttributeId)) {
			return false;
		}
		ExtentAttributeId other = (ExtentAttributeId) obj;
		// Two keys are equal when both parts are equal, so keys holding different Extent objects
		// with the same reference and type match.
		return ObjectsUtil.nullSafeEquals(this.getExtent(), other.getExtent())
			&& ObjectsUtil.nullSafeEquals(this.getType(), other.getType());
	}
}
