package org.veltelix.glk.elvira;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.veltelix.glk.Extent;

/**
 * Extent rows with discriminator "TRANSPOSON" (a transposon) load as this class. ElviraSessionExtension registers it.
 */
@Entity
@DiscriminatorValue("TRANSPOSON")
public class TransposonExtent extends Extent {
}
