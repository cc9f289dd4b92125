package org.veltelix.jillion.assembly.util.coverage;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.veltelix.jillion.core.Range;

public class CoverageMapFactoryTest {

    @Test
    public void regionsChangeWhereTheCoveringSetChanges() {
        List<String> regions = new ArrayList<String>();
        for (CoverageRegion<Range> region : CoverageMapFactory.create(Arrays.asList(Range.of(10, 99), Range.of(0, 88)))) {
            regions.add(region.asRange().getBegin() + "-" + region.asRange().getEnd() + ":" + region.getCoverageDepth());
        }
        assertEquals("[0-9:1, 10-88:2, 89-99:1]", regions.toString());
    }
}
