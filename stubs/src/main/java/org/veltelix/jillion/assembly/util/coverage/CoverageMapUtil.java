// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.assembly.util.coverage;

import java.util.ArrayList;
import java.util.List;

import org.veltelix.jillion.core.Range;
import org.veltelix.jillion.core.Rangeable;

/** Queries on coverage maps. */
public final class CoverageMapUtil {

    private CoverageMapUtil() {
    }

    public static <T extends Rangeable> List<CoverageRegion<T>> getRegionsWhichIntersect(CoverageMap<T> map, Range range) {
        List<CoverageRegion<T>> list = new ArrayList<CoverageRegion<T>>();
        for (CoverageRegion<T> region : map) {
            if (region.asRange().intersects(range)) {
                list.add(region);
            }
        }
        return list;
    }
}
