package org.veltelix.glk.elvira;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.veltelix.glk.EUID;
import org.veltelix.glk.Extent;
import org.veltelix.glk.ExtentType;
import org.veltelix.glk.Library;

/**
 * An Extent subclass that JPA identifies by the discriminator "GENOME". Existing rows depend on
 * this exact string.
 */
@Entity
@DiscriminatorValue("GENOME")
public class GenomeExtent extends Extent {

    /**
     * JPA needs a no-argument constructor to instantiate loaded entities.
     */
    public GenomeExtent()
    {
        super();
    }

    public GenomeExtent( EUID id )
    {
        super( id );
    }

    public GenomeExtent( ExtentType xType, String xName,
                          Extent xParent, String xDescription,
                          Library xLibrary )
    {
        super( xType, xName, xParent, xDescription, xLibrary );
    }

    public GenomeExtent( ExtentType xType, String xName,
                          Extent xParent, String xDescription )
    {
        super( xType, xName, xParent, xDescription );
    }

    public GenomeExtent( ExtentType xType, String xName,
                          Extent xParent )
    {
        super( xType, xName, xParent );
    }

    public GenomeExtent( ExtentType xType, String xName, String xDescription )
    {
        super( xType, xName, xDescription );
    }

}
