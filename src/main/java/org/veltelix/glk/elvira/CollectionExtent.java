/*
 * A JPA entity subtype of Extent stored under the discriminator value COLLECTION. Every
 * constructor only forwards its arguments to the matching Extent constructor.
 */
package org.veltelix.glk.elvira;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.veltelix.glk.EUID;
import org.veltelix.glk.Extent;
import org.veltelix.glk.ExtentType;
import org.veltelix.glk.Library;

/**
 * Rows whose discriminator holds COLLECTION load as this class, which adds no fields or behavior
 * of its own.
 */
@Entity
@DiscriminatorValue("COLLECTION")
public class CollectionExtent extends Extent{

	/**
	 * JPA needs a no-argument constructor to instantiate loaded entities.
	 */
	public CollectionExtent() {
		super();
	}

	public CollectionExtent(EUID id){
		super(id);
	}
	public CollectionExtent(ExtentType type, String reference, Extent parent,
			String description, Library library) {
		super(type, reference, parent, description, library);
	}

	public CollectionExtent(ExtentType type, String reference, Extent parent,
			String desc) {
		super(type, reference, parent, desc);
	}

	public CollectionExtent(ExtentType type, String reference, Extent parent) {
		super(type, reference, parent);
	}

	public CollectionExtent(ExtentType type, String reference, String description) {
		super(type, reference, description);
	}

}
