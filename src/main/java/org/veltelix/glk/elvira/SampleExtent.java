package org.veltelix.glk.elvira;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.veltelix.glk.EUID;
import org.veltelix.glk.Extent;
import org.veltelix.glk.ExtentType;
import org.veltelix.glk.Library;

/**
 * Extent rows with discriminator "SAMPLE" (a sample) load as this class. ElviraSessionExtension registers it.
 */
@Entity
@DiscriminatorValue("SAMPLE")
public class SampleExtent extends Extent {

	public SampleExtent() {
		super();
	}

	public SampleExtent(EUID id){
		super(id);
	}

	public SampleExtent(ExtentType type, String reference, Extent parent,
			String description, Library library) {
		super(type, reference, parent, description, library);
	}

	public SampleExtent(ExtentType type, String reference, Extent parent,
			String desc) {
		super(type, reference, parent, desc);
	}

	public SampleExtent(ExtentType type, String reference, Extent parent) {
		super(type, reference, parent);
	}

	public SampleExtent(ExtentType type, String reference, String description) {
		super(type, reference, description);
	}

}
