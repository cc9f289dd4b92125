package org.veltelix.glk.elvira;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.veltelix.glk.EUID;
import org.veltelix.glk.Extent;
import org.veltelix.glk.ExtentType;
import org.veltelix.glk.Library;

/**
 * An Extent subclass that JPA identifies by the discriminator "INSERT". Existing rows depend on
 * this exact string.
 */
@Entity
@DiscriminatorValue("INSERT")
public class InsertExtent extends Extent {

    /**
     * JPA needs a no-argument constructor to instantiate loaded entities.
     */
    public InsertExtent()
    {
        super();
    }

    public InsertExtent( EUID id )
    {
        super( id );
    }

    public InsertExtent( ExtentType xType, String xName,
                          Extent xParent, String xDescription,
                          Library xLibrary )
    {
        super( xType, xName, xParent, xDescription, xLibrary );
    }

    public InsertExtent( ExtentType xType, String xName,
                          Extent xParent, String xDescription )
    {
        super( xType, xName, xParent, xDescription );
    }

    public InsertExtent( ExtentType xType, String xName,
                          Extent xParent )
    {
        super( xType, xName, xParent );
    }

    public InsertExtent( ExtentType xType, String xName, String xDescription )
    {
        super( xType, xName, xDescription );
    }

}
