/*
 * Caches well lookups for one plate: getWell asks the helper once per name and serves repeats from
 * a map that lives as long as the cache.
 */
package org.veltelix.glk.populate;

import java.util.HashMap;
import java.util.Map;

import org.veltelix.glk.Plate;
import org.veltelix.glk.Well;
import org.veltelix.glk.helpers.HibernateGLKHelper;

/**
 * Remembers the wells of one plate by name, so each well is looked up once. With no plate, every
 * well is null.
 */
public class PlateCache
{
    private final Plate plate;
    private final HibernateGLKHelper helper;
    private final Map<String, Well> wells = new HashMap<String, Well>();

    public PlateCache(Plate plate, HibernateGLKHelper helper)
    {
        this.plate = plate;
        this.helper = helper;
    }

    public Well getWell(String wellName)
    {
        // Checked first, so a null plate never reaches the helper.
        if (plate == null)
        {
            return null;
        }
        // Uses containsKey rather than a null test, so a name the helper returns null for is
        // cached too and never asked again.
        if (!wells.containsKey(wellName))
        {
            wells.put(wellName, helper.getWell(plate, wellName));
        }
        return wells.get(wellName);
    }
}
