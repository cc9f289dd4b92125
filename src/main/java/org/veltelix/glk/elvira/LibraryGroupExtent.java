package org.veltelix.glk.elvira;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.veltelix.glk.EUID;
import org.veltelix.glk.Extent;
import org.veltelix.glk.ExtentType;
import org.veltelix.glk.Library;

/**
 * An Extent subclass that JPA identifies by the discriminator "LIBRARY_GROUP". Existing rows
 * depend on this exact string.
 */
@Entity
@DiscriminatorValue("LIBRARY_GROUP")
public class LibraryGroupExtent extends Extent {

    /**
     * JPA needs a no-argument constructor to instantiate loaded entities.
     */
    public LibraryGroupExtent()
    {
        super();
    }

    /**
     * Takes an explicit EUID together with all the other fields.
     */
    public LibraryGroupExtent(EUID id, ExtentType xType, String xName,
                                Extent xParent, String xDescription, Library xLibrary )
    {
        super(id, xType, xName, xParent, xDescription, xLibrary );
    }

    public LibraryGroupExtent( EUID id )
    {
        super( id );
    }

    public LibraryGroupExtent( ExtentType xType, String xName,
                          Extent xParent, String xDescription,
                          Library xLibrary )
    {
        super( xType, xName, xParent, xDescription, xLibrary );
    }

    public LibraryGroupExtent( ExtentType xType, String xName,
                          Extent xParent, String xDescription )
    {
        super( xType, xName, xParent, xDescription );
    }

    public LibraryGroupExtent( ExtentType xType, String xName,
                          Extent xParent )
    {
        super( xType, xName, xParent );
    }

}
