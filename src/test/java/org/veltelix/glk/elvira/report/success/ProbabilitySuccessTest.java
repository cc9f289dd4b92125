/*
 * Runs ProbabilitySuccess's main on the T05 plate in catalog giv and checks its captured standard
 * output.
 */
package org.veltelix.glk.elvira.report.success;

import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.veltelix.glk.GlkTestData;
import org.veltelix.glk.elvira.flu.report.exporter.PrimerSuccessReportExcelExporterTest;

/**
 * Runs ProbabilitySuccess's fixed debug run (project giv, primers HA_equine_H7N7_M13_39F and
 * HA_equine_H7N7_M13_769R) on the T05 plate data, with Maxima at /usr/local/bin/maxima: a read
 * succeeds when it is not trashed, and the probability CSV goes to stdout.
 */
public class ProbabilitySuccessTest {

	@Rule
	public GlkTestData tmp = new GlkTestData();

	@Test
	public void printsPairedCountsAndMaximaProbabilitiesOfThePrimerPair() throws Exception {
		GlkTestData.fill("giv", PrimerSuccessReportExcelExporterTest.PLATE_T05);

		// Standard output is captured so the printed report can be searched as one string.
		String printed = GlkTestData.stdout(() -> ProbabilitySuccess.main(new String[0]));

		assertTrue(printed, printed.contains("counter =8\n"));
		// The pair's row is followed by a row whose four name columns are empty and which repeats
		// the same counts and percentages.
		assertTrue(printed, printed.contains("\nHA_equine_H7N7_M13_39F,AGCAAAAGCAGG,HA_equine_H7N7_M13_769R,AGTAGAAACAAGG,"
				+ "1,1,1,1,100.00%,50.00%,50.00%,25.00%\n,,,,1,1,1,1,100.00%,50.00%,50.00%,25.00%\n"));
	}
}
