/*
 * Checks the primer XML generator across catalogs giv and giv2, which it writes to a fixed file in
 * the working directory. Plate T23 sits in both catalogs but must be written once. A well gets a
 * primer element only when its cloning system has both a forward and a reverse trim sequence. The
 * file is deleted after each test so that a later run never reads stale output.
 */
package org.veltelix.glk.ctm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.veltelix.glk.GlkTestData;

/**
 * Writes the primer XML of the plates in the stand-in catalogs giv and giv2 to
 * ./flu_ctm_primers_2010_03_22.xml.
 */
public class CtmClosurePlateXMLGeneratorTest {

	@Rule
	public GlkTestData tmp = new GlkTestData();

	/**
	 * A relative path, so it resolves against the JVM's working directory, which is where the test
	 * expects the generator to write.
	 */
	private final File xml = new File("flu_ctm_primers_2010_03_22.xml");

	@After
	public void cleanUp() {
		xml.delete();
	}

	@Test
	public void writesEachPlateOnceWithOnePrimerPerFilledWell() throws Exception {
		GlkTestData.fill("giv", GlkTestData.PLATE_T23);
		GlkTestData.fill("giv2", GlkTestData.PLATE_T23);
		GlkTestData.fill("giv2", "INSERT INTO Plate (Plate_id, name) VALUES (300, 'T24')",
				"INSERT INTO Well (id, Plate_id, row, col, CloningSystem_id) VALUES (330, 300, 1, 6, 211)",
				// a cloning system with a reverse primer only: its well gets no primer
				"INSERT INTO CloningSystem (CloningSystem_id, name) VALUES (212, 'MP_1')",
				"INSERT INTO CloningSystemTrimSequence (CloningSystem_id, TrimSequence_id) VALUES (212, 221)",
				"INSERT INTO Well (id, Plate_id, row, col, CloningSystem_id) VALUES (331, 300, 1, 8, 212)");

		// The generator takes no arguments; its console output is only routed through
		// GlkTestData.stdout and is not checked.
		GlkTestData.stdout(() -> CtmClosurePlateXMLGenerator.main(new String[0]));

		String text = new String(Files.readAllBytes(xml.toPath()));
		assertTrue(text, text.startsWith("<!DOCTYPE primers SYSTEM \"flu_primers.dtd\">\n<primers>\n<version>\n"
				+ "<number>T23</number>\n<strain>A/duck/Peru/2010</strain>\n<primer>\n  <well>A01</well>\n"
				+ "  <name>T23A01HAA_1F_900R</name>\n  <segment>HA</segment>\n  <row>A</row>\n  <col>01</col>\n"
				+ "  <forward>1</forward>\n  <reverse>900</reverse>\n</primer>\n"));
		// With limit -1, split keeps trailing empty strings, so the number of pieces minus one is
		// exactly the number of occurrences, even when the text ends with the marker.
		assertEquals(1, text.split("<number>T23</number>", -1).length - 1);
		assertEquals(4, text.split("<primer>", -1).length - 1);
		// Well 330 is stored as row 1, col 6 and printed as B07, so table rows and columns count
		// from zero; the cloning system 212 well at col 8 adds nothing, which leaves four primers
		// in all.
		assertTrue(text, text.endsWith("<number>T24</number>\n<strain>unknown</strain>\n<primer>\n  <well>B07</well>\n"
				+ "  <name>T24B07NAA_20F_1000R</name>\n  <segment>NA</segment>\n  <row>B</row>\n  <col>07</col>\n"
				+ "  <forward>20</forward>\n  <reverse>1000</reverse>\n</primer>\n</version>\n</primers>"));
	}
}
