/*
 * Runs the accession export on the example data and checks that only published samples and their
 * segments contribute. Each line holds an accession, a tab and the sample's species code, so the
 * two segments of 31001 give two FLU lines.
 */
package org.veltelix.glk.ctm;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.veltelix.glk.GlkTestData;

public class GetNCBIAccessionsForAllPublishedDataTest {

	@Rule
	public GlkTestData tmp = new GlkTestData();

	@Test
	public void writesAccessionsOfPublishedSamplesAndTheirSegments() throws Exception {
		CtmTestDatabase.fillFluExample();
		File pass = tmp.passFile();
		File out = new File(tmp.getRoot(), "accessions.txt");

		GetNCBIAccessionsForAllPublishedData.main(new String[] { "-D", "giv", "-U", "glk", "-p", pass.getPath(), "-o", out.getPath() });

		// 31002 (Assembly) is not published; 33001 is published but has no accession.
		List<String> lines = Files.readAllLines(out.toPath());
		// The lines are sorted before comparing, so the test does not depend on the order in which
		// the export writes them.
		Collections.sort(lines);
		assertEquals(Arrays.asList("CY000001\tFLU", "CY000002\tFLU", "CY000003\tSWI"), lines);
	}
}
