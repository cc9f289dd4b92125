package org.veltelix.glk.elvira;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.veltelix.glk.EUID;
import org.veltelix.glk.Extent;
import org.veltelix.glk.ExtentType;
import org.veltelix.glk.Library;

/**
 * An Extent subclass that JPA tells apart from the other Extent types by the discriminator
 * "REFERENCE". Changing the string stops existing rows from loading as this type.
 */
@Entity
@DiscriminatorValue("REFERENCE")
public class GenbankReferenceExtent extends Extent {

    /**
     * JPA needs a no-argument constructor to instantiate loaded entities.
     */
    public GenbankReferenceExtent()
    {
        super();
    }

    public GenbankReferenceExtent( EUID id )
    {
        super( id );
    }

    public GenbankReferenceExtent( ExtentType xType, String xName,
                          Extent xParent, String xDescription,
                          Library xLibrary )
    {
        super( xType, xName, xParent, xDescription, xLibrary );
    }

    public GenbankReferenceExtent( ExtentType xType, String xName,
                          Extent xParent, String xDescription )
    {
        super( xType, xName, xParent, xDescription );
    }

    public GenbankReferenceExtent( ExtentType xType, String xName,
                          Extent xParent )
    {
        super( xType, xName, xParent );
    }

    public GenbankReferenceExtent( ExtentType xType, String xName, String xDescription )
    {
        super( xType, xName, xDescription );
    }

}
