package org.veltelix.glk.elvira;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.veltelix.glk.EUID;
import org.veltelix.glk.Extent;
import org.veltelix.glk.ExtentType;
import org.veltelix.glk.Library;

/**
 * An Extent subclass that JPA identifies by the discriminator "LOT". Existing rows depend on this
 * exact string.
 */
@Entity
@DiscriminatorValue("LOT")
public class LotExtent extends Extent {

    /**
     * JPA needs a no-argument constructor to instantiate loaded entities.
     */
    public LotExtent()
    {
        super();
    }

    public LotExtent( EUID id )
    {
        super( id );
    }

    public LotExtent( ExtentType xType, String xName,
                          Extent xParent, String xDescription,
                          Library xLibrary )
    {
        super( xType, xName, xParent, xDescription, xLibrary );
    }

    public LotExtent( ExtentType xType, String xName,
                          Extent xParent, String xDescription )
    {
        super( xType, xName, xParent, xDescription );
    }

    public LotExtent( ExtentType xType, String xName,
                          Extent xParent )
    {
        super( xType, xName, xParent );
    }

    public LotExtent( ExtentType xType, String xName, String xDescription )
    {
        super( xType, xName, xDescription );
    }

}
