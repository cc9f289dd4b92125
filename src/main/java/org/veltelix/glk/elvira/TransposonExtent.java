package org.veltelix.glk.elvira;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.veltelix.glk.EUID;
import org.veltelix.glk.Extent;
import org.veltelix.glk.ExtentType;
import org.veltelix.glk.Library;

/**
 * Extent rows with discriminator "TRANSPOSON" (a transposon) load as this class. ElviraSessionExtension registers it.
 */
@Entity
@DiscriminatorValue("TRANSPOSON")
public class TransposonExtent extends Extent {

	public TransposonExtent() {
		super();
	}

	public TransposonExtent(EUID id){
		super(id);
	}

	public TransposonExtent(ExtentType type, String reference, Extent parent,
			String description, Library library) {
		super(type, reference, parent, description, library);
	}

	public TransposonExtent(ExtentType type, String reference, Extent parent,
			String desc) {
		super(type, reference, parent, desc);
	}

	public TransposonExtent(ExtentType type, String reference, Extent parent) {
		super(type, reference, parent);
	}

	public TransposonExtent(ExtentType type, String reference, String description) {
		super(type, reference, description);
	}

}
