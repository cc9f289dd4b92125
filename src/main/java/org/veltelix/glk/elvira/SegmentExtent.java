package org.veltelix.glk.elvira;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.veltelix.glk.Extent;

/**
 * Extent rows with discriminator "SEGMENT" (a segment of a sample) load as this class. ElviraSessionExtension registers it.
 */
@Entity
@DiscriminatorValue("SEGMENT")
public class SegmentExtent extends Extent {
}
