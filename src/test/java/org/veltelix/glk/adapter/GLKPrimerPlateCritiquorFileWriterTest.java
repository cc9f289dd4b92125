/*
 * Fills giv with PLATE_T23 and runs GLKPrimerPlateCritiquorFileWriter for plate T23. It checks for
 * the header plus one row per well that has a cloning system: three rows, since A04 has none, for
 * four lines in all.
 */
package org.veltelix.glk.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.veltelix.glk.GlkTestData;

/**
 * Writes the critiquor CSV of plate T23 from a stand-in GLK database.
 */
public class GLKPrimerPlateCritiquorFileWriterTest {

	@Rule
	public GlkTestData tmp = new GlkTestData();

	@Test
	public void writesHeaderAndOneRowPerWellWithACloningSystem() throws Exception {
		GlkTestData.fill("giv", GlkTestData.PLATE_T23);
		File pass = tmp.passFile();
		File csv = new File(tmp.getRoot(), "t23.csv");

		GLKPrimerPlateCritiquorFileWriter.main(new String[] { "-D", "giv", "-U", "glk", "-p", pass.getPath(),
				"-plate", "T23", "-o", csv.getPath() });

		List<String> lines = Files.readAllLines(csv.toPath());
		assertEquals(4, lines.size());
		assertEquals(GLKPrimerPlateCritiquorFileWriter.BASE_HEADER, lines.get(0));
		// The expected numbers line up with the fill. For NA_1 the reverse coordinate 1000 appears
		// as 999 and 999 - 20 + 1 = 980. The 15-base forward primer gives 20 + 15 = 35, and the
		// 16-base reverse primer gives 999 - 16 = 983.
		assertTrue(lines.toString(), lines.contains(
				"NA_1,,,,,NA,20,999,980,20,35,15,983,999,16,,,,,,,,,,,,AGCAAAAGCAGGAGT,AGTAGAAACAAGGAGT,,"));
		// HA_1 sits in wells A01 and A02, so its row must appear exactly twice. Here 899 - 1 + 1 =
		// 899, 1 + 12 = 13 and 899 - 13 = 886.
		assertEquals(2, Collections.frequency(lines,
				"HA_1,,,,,HA,1,899,899,1,13,12,886,899,13,,,,,,,,,,,,AGCAAAAGCAGG,AGTAGAAACAAGG,,"));
	}
}
