package org.veltelix.glk.elvira;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.veltelix.glk.Extent;

/**
 * Extent rows with discriminator "SAMPLE" (a sample) load as this class. ElviraSessionExtension registers it.
 */
@Entity
@DiscriminatorValue("SAMPLE")
public class SampleExtent extends Extent {
}
