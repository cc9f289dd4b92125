package org.veltelix.glk.elvira;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.veltelix.glk.EUID;
import org.veltelix.glk.Extent;
import org.veltelix.glk.ExtentType;
import org.veltelix.glk.Library;

/**
 * Extent rows with discriminator "SEGMENT" (a segment of a sample) load as this class. ElviraSessionExtension registers it.
 */
@Entity
@DiscriminatorValue("SEGMENT")
public class SegmentExtent extends Extent {

	public SegmentExtent() {
		super();
	}

	public SegmentExtent(EUID id){
		super(id);
	}

	public SegmentExtent(ExtentType type, String reference, Extent parent,
			String description, Library library) {
		super(type, reference, parent, description, library);
	}

	public SegmentExtent(ExtentType type, String reference, Extent parent,
			String desc) {
		super(type, reference, parent, desc);
	}

	public SegmentExtent(ExtentType type, String reference, Extent parent) {
		super(type, reference, parent);
	}

	public SegmentExtent(ExtentType type, String reference, String description) {
		super(type, reference, description);
	}

}
