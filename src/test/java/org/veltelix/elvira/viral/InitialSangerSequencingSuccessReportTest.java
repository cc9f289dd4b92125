/*
 * Builds plate T59 in catalog giv2 with 96 wells. It adds two libraries (one known as a GLK
 * sample, one known only to track) and a set of Sanger reads, runs
 * InitialSangerSequencingSuccessReport, and checks the per-well CSV and the bac id list it writes
 * under the prefix. A second test gives reads whose library is known nowhere and expects the run
 * to fail.
 */
package org.veltelix.elvira.viral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.veltelix.glk.GlkTestData;

/**
 * Reports the initial Sanger reads of plate T59 in a stand-in catalog.
 */
public class InitialSangerSequencingSuccessReportTest {

	@Rule
	public GlkTestData tmp = new GlkTestData();

	@Test
	public void countsInitialReadsPerWellAndListsTheirBacIds() throws Exception {
		// Rows 0..7 times columns 0..11 give 96 wells with ids 500 + row * 12 + col. Only row 0,
		// column 0 (well A01) gets the HA_1 cloning system.
		GlkTestData.fill("giv2", "INSERT INTO Plate (Plate_id, name) VALUES (400, 'T59')",
				"INSERT INTO CloningSystem (CloningSystem_id, name) VALUES (410, 'HA_1')",
				"INSERT INTO Well (id, Plate_id, row, col, CloningSystem_id)"
						+ " SELECT 500 + r.x * 12 + c.x, 400, r.x, c.x, CASE WHEN r.x = 0 AND c.x = 0 THEN 410 END"
						+ " FROM SYSTEM_RANGE(0, 7) r, SYSTEM_RANGE(0, 11) c",
				// library ABCD is a GLK sample; library 1234 is known only to track
				"INSERT INTO Extent (Extent_id, ref_id, Extent_Type_id) SELECT 800, '31500', Extent_Type_id FROM Extent_Type WHERE type = 'SAMPLE'",
				"INSERT INTO ExtentAttribute (Extent_id, ExtentAttributeType_id, value)"
						+ " SELECT 800, ExtentAttributeType_id, 'ABCD' FROM ExtentAttributeType WHERE type = 'library_id'",
				"INSERT INTO track..library (lib_id, bac_id, db) VALUES (1234, 32000, 'giv2')",
				// a trashed reverse read, a duplicate (B) and a second PCR run (B) that do not count
				"INSERT INTO sequence (seq_name, phred_date, ed_pn, trash) SELECT v.name, TIMESTAMP '2010-01-07 10:00:00', 'glk', v.trash"
						+ " FROM (VALUES ('ABCDA01T59A01HAF', NULL), ('ABCDA01T59A01HAR', 'Q'), ('ABCDA01T59A01HAFB', NULL),"
						+ " ('ABCDB01T59A01HAF', NULL), ('1234A01T59A02PBF', NULL), ('1234A01T59A02PBR', NULL)) v(name, trash)",
				// the reads of the GLK sample have their SequenceRead; those of the track-only library have none
				"INSERT INTO SequenceRead (SequenceRead_id, seq_name, Extent_id, SequenceReadType_id)"
						+ " SELECT s.id, s.seq_name, 800, t.SequenceReadType_id FROM sequence s, SequenceReadType t"
						+ " WHERE s.seq_name LIKE 'ABCD%'");
		File pass = tmp.passFile();
		// The out directory does not exist beforehand, so the report must create it.
		String prefix = new File(tmp.getRoot(), "out/t59").getPath();

		InitialSangerSequencingSuccessReport.main(new String[] { "-D", "giv2", "-U", "glk", "-p", pass.getPath(),
				"-plate", "T59", "-prefix", prefix });

		List<String> csv = Files.readAllLines(new File(prefix + ".csv").toPath());
		// A header row plus one row per well.
		assertEquals(97, csv.size());
		assertEquals("A01,HA_1,100.00,1,1,0.00,0,1,50.00,1,2", csv.get(1));
		// A02 has no cloning system and prints null, and it counts both the forward and the
		// reverse read of the track-only library 1234.
		assertEquals("A02,null,100.00,1,1,100.00,1,1,100.00,2,2", csv.get(2));
		// The last well has no reads; with zero counts every percentage is 0.00.
		assertEquals("H12,null,0.00,0,0,0.00,0,0,0.00,0,0", csv.get(96));
		// 31500 is the ref_id of the GLK sample for library ABCD; 32000 comes from track for
		// library 1234.
		assertEquals(Arrays.asList("31500", "32000"), Files.readAllLines(new File(prefix + ".bacIds").toPath()));
	}

	@Test
	public void saysSoWhenNeitherGlkNorTrackKnowsTheLibId() throws Exception {
		// Track only knows library 1234, and the reads name library ZZZZ.
		GlkTestData.fill("giv2", "INSERT INTO Plate (Plate_id, name) VALUES (400, 'T59')",
				"INSERT INTO Well (id, Plate_id, row, col) VALUES (500, 400, 0, 0)",
				"INSERT INTO track..library (lib_id, bac_id, db) VALUES (1234, 32000, 'giv2')",
				"INSERT INTO sequence (seq_name, phred_date, ed_pn) VALUES ('ZZZZA01T59A01HAF', CURRENT_TIMESTAMP, 'glk'),"
						+ " ('ZZZZA01T59A01HAR', CURRENT_TIMESTAMP, 'glk')");
		String[] args = { "-D", "giv2", "-U", "glk", "-p", tmp.passFile().getPath(), "-plate", "T59", "-prefix",
				new File(tmp.getRoot(), "out/t59").getPath() };

		IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
				() -> InitialSangerSequencingSuccessReport.main(args));
		// The library id in the message is the first four characters of the read names.
		assertEquals("could not find GLK or track Sample with lib id 'ZZZZ'", e.getMessage());
	}
}
