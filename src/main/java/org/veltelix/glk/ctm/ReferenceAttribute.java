/*
 * Entity for one string value of a ReferenceAttributeType on a Reference, identified by the nested
 * Key. Key holds lazy many-to-one links to both and names their join columns itself, with no
 * cascade, so both must already be persistent. There is no public constructor, so instances come
 * only from the persistence provider, though setValue can still change the value. Equality uses
 * the key, and the hash is the key's hash plus 31.
 */
package org.veltelix.glk.ctm;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.veltelix.glk.Attribute;
import org.veltelix.jillion.core.util.ObjectsUtil;

/**
 * A value of a {@link ReferenceAttributeType} on a {@link Reference}, keyed by the (reference, type) pair.
 */
@Entity
@Table(name="ctm_reference_attribute")
public class ReferenceAttribute implements Attribute<Reference, ReferenceAttributeType> {

	private Key id;
	private String value;

	protected ReferenceAttribute(){
	}

	@EmbeddedId
	public Key getId() {
		return id;
	}

	protected void setId(Key id) {
		this.id = id;
	}

	@Override
	@Column(name="value", nullable=false)
	public String getValue() {
		return value;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
	}

	@Override
	@Transient
	public ReferenceAttributeType getType() {
		// Reads the type through the key, so this throws a NullPointerException while the id is
		// unset.
		return getId().getType();
	}

	@Override
	public int hashCode() {
		// Adds 31 to the key's hash. A key with both parts null gives 31 + 961 = 992.
		return 31 + getId().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj instanceof ReferenceAttribute == false)
			return false;
		return ObjectsUtil.nullSafeEquals(getId(), ((ReferenceAttribute) obj).getId());
	}

	/**
	 * Composite key of a {@link ReferenceAttribute}.
	 */
	public static class Key implements Serializable {

		private static final long serialVersionUID = 1L;
		private Reference reference;
		private ReferenceAttributeType type;

		protected Key(){
		}

		@ManyToOne(fetch=FetchType.LAZY)
		@JoinColumn(name="ctm_reference_id", nullable=false)
		public Reference getReference() {
			return reference;
		}

		public void setReference(Reference reference) {
			this.reference = reference;
		}

		@ManyToOne(fetch=FetchType.LAZY)
		@JoinColumn(name="ctm_attribute_type_id", nullable=false)
		public ReferenceAttributeType getType() {
			return type;
		}

		public void setType(ReferenceAttributeType type) {
			this.type = type;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Reference and type each hash as 31 plus their id. So reference id 2 and type id 4
			// give 31*(31*1+33)+35 = 2019.
			result = prime * result + ((reference == null) ? 0 : reference.hashCode());
			result = prime * result + ((type == null) ? 0 : type.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj instanceof Key == false)
				return false;
			Key other = (Key) obj;
			// Compares the fields directly, so both parts match by their generated ids.
			return ObjectsUtil.nullSafeEquals(reference, other.reference)
					&& ObjectsUtil.nullSafeEquals(type, other.type);
		}
	}
}
