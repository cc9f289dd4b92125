/*
 * Decides whether an extent is kept by looking only at its type. A type is allowed or disallowed
 * explicitly, and any other type falls back to a default fixed at construction.
 */
package org.veltelix.glk;

import java.util.HashSet;
import java.util.Set;

public class ExtentTypeFilter
implements
        ExtentFilter
{
    private Set<ExtentType> allowedTypes = new HashSet<ExtentType>();
    private Set<ExtentType> disallowedTypes = new HashSet<ExtentType>();
    
    private boolean defaultAllow;
    
    /**
     * Chooses the answer for types never passed to allow or disallow: true keeps them, false drops
     * them.
     */
    public ExtentTypeFilter (boolean defaultAllow)
    {
        this.defaultAllow = defaultAllow;
    }
    public ExtentTypeFilter ()
    {
        // With no argument the default is false, so only explicitly allowed types pass.
        this(false);
    }

    public ExtentFilter allow(ExtentType type)
    {
        // Removing the type from the other set keeps the two sets disjoint, so the latest allow or
        // disallow call for a type wins.
        this.allowedTypes.add(type);
        this.disallowedTypes.remove(type);
        return this;
    }
    public ExtentFilter disallow(ExtentType type)
    {
        this.allowedTypes.remove(type);
        this.disallowedTypes.add(type);
        return this;
    }
    @Override
    public boolean pass(Extent extent)
    {
        ExtentType type = extent.getType();
        // The allowed set is checked first. Since the sets never overlap, the order only matters
        // for speed, not for the result.
        if (this.allowedTypes.contains(type))
        {
            return true;
        }
        else if (this.disallowedTypes.contains(type))
        {
            return false;
        }
        // else
        return this.defaultAllow;
    }
}
