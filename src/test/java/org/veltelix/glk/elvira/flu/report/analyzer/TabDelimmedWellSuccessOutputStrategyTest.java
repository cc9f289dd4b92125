/*
 * Builds four wells that share cloning system HA_1, each with success and attempt counts, and
 * checks the text TabDelimmedWellSuccessOutputStrategy writes. Each line holds the well name with
 * its cloning system, the rate as a percentage with two decimals, the successes and the attempts.
 */
package org.veltelix.glk.elvira.flu.report.analyzer;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.veltelix.glk.CloningSystem;
import org.veltelix.glk.Well;
import org.veltelix.glk.elvira.report.DefaultSuccess;
import org.veltelix.glk.elvira.report.WellSuccess;

public class TabDelimmedWellSuccessOutputStrategyTest {

    /** Wells by name (rows and columns are 0-based), rates as percentages. */
    @Test
    public void writesWellNamesAndPercentages() {
        CloningSystem system = new CloningSystem();
        system.setName("HA_1");
        // LinkedHashMap keeps insertion order, which the expected text relies on.
        Map<Well, WellSuccess> map = new LinkedHashMap<Well, WellSuccess>();
        // Each entry is row, column, successes, attempts. For example, row 7, column 11 becomes
        // H12, and 3 of 4 becomes 75.00.
        int[][] wells = { { 0, 0, 1, 2 }, { 0, 1, 2, 2 }, { 0, 2, 0, 2 }, { 7, 11, 3, 4 } };
        for (int[] w : wells) {
            Well well = new Well();
            well.setRow(w[0]);
            well.setColumn(w[1]);
            well.setCloningSystem(system);
            map.put(well, new WellSuccess(well, new DefaultSuccess(w[2], w[3])));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new TabDelimmedWellSuccessOutputStrategy(out).outputWellSuccess(map);
        assertEquals("A01(HA_1)\t50.00\t1\t2\n"
                + "A02(HA_1)\t100.00\t2\t2\n"
                + "A03(HA_1)\t0.00\t0\t2\n"
                + "H12(HA_1)\t75.00\t3\t4\n", out.toString());
    }
}
