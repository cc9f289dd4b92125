/*
 * Loads the PLATE_T05 rows into the giv database, then checks primer success in two ways: through
 * PrimerSuccessReportExcelExporter.main, whose workbook, primer sequence file and probability CSV
 * are read back, and through ElviraUtil.createSucessFor on a single well. Only untrashed reads are
 * linked into assembly 7, so the assembled reads are A01F, A01R, A02F and A03R. That gives each
 * direction 2 successes out of 4 reads. Each test calls GlkTestData.fill first, so the rows exist
 * before any query runs.
 */
package org.veltelix.glk.elvira.flu.report.exporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.veltelix.commonx.auth.tigr.DefaultProjectDbAuthorizer;
import org.veltelix.glk.GlkTestData;
import org.veltelix.glk.Well;
import org.veltelix.glk.elvira.ElviraGLKSessionBuilder;
import org.veltelix.glk.elvira.ElviraUtil;
import org.veltelix.glk.elvira.PrimerSuccess;
import org.veltelix.glk.elvira.flu.report.SequenceSuccessIfInCurrentAssembly;
import org.veltelix.glk.helpers.HibernateGLKHelper;

/**
 * Runs PrimerSuccessReportExcelExporter on primer plate T05 of a stand-in database (with Maxima,
 * /usr/local/bin/maxima): one well pair succeeds in both directions, one forward only, one reverse
 * only, one in neither (a read succeeds when a current assembly of its sample holds it).
 */
public class PrimerSuccessReportExcelExporterTest {

	/**
	 * Plate T05 (wells A01-A04, cloning system HA_H7N7_39F_769R with primers HA_equine_H7N7_M13_39F and
	 * HA_equine_H7N7_M13_769R) and the reads of sample 31001 (collection EQU, subtype H7N7) in wells
	 * A01-A04, loaded now; the assembled ones are untrashed and have qualities and clip features.
	 */
	public static final String[] PLATE_T05 = {
			"INSERT INTO Extent (Extent_id, parent_id, ref_id, Extent_Type_id) SELECT v.id, v.parent, v.ref, t.Extent_Type_id"
					+ " FROM Extent_Type t, (VALUES (100, NULL, 'EQU', 'COLLECTION'), (101, 100, '31001', 'SAMPLE'),"
					+ " (121, 101, '31001_HA_1', 'AMPLICON')) v(id, parent, ref, type) WHERE t.type = v.type",
			"INSERT INTO ExtentAttribute (Extent_id, ExtentAttributeType_id, value) SELECT 101, a.ExtentAttributeType_id, v.val"
					+ " FROM ExtentAttributeType a, (VALUES ('subtype', 'H7N7'), ('species_code', 'EQU')) v(name, val) WHERE a.type = v.name",
			"INSERT INTO CloningSystem (CloningSystem_id, name) VALUES (210, 'HA_H7N7_39F_769R')",
			"INSERT INTO TrimSequence (TrimSequence_id, name, direction, sequence) VALUES"
					+ " (220, 'HA_equine_H7N7_M13_39F', 'F', 'AGCAAAAGCAGG'), (221, 'HA_equine_H7N7_M13_769R', 'R', 'AGTAGAAACAAGG')",
			"INSERT INTO CloningSystemTrimSequence (CloningSystem_id, TrimSequence_id) VALUES (210, 220), (210, 221)",
			"INSERT INTO Library (Library_id, Extent_id, CloningSystem_id, nominal_size, lims_ref) VALUES (401, 121, 210, 800, 'ABCD')",
			"INSERT INTO Extent_Library (Extent_id, Library_id) VALUES (121, 401)",
			"INSERT INTO Plate (Plate_id, name) VALUES (200, 'T05')",
			"INSERT INTO Well (id, Plate_id, row, col, CloningSystem_id) VALUES"
					+ " (230, 200, 0, 0, 210), (231, 200, 0, 1, 210), (232, 200, 0, 2, 210), (233, 200, 0, 3, 210)",
			"INSERT INTO SequenceRead (SequenceRead_id, seq_name, Extent_id, SequenceReadType_id, strand)"
					+ " SELECT v.id, v.name, 121, SequenceReadType_id, RIGHT(v.name, 1) FROM SequenceReadType, (VALUES"
					+ " (601, 'ABCDA01T05A01HAF'), (602, 'ABCDA01T05A01HAR'), (603, 'ABCDA01T05A02HAF'), (604, 'ABCDA01T05A02HAR'),"
					+ " (605, 'ABCDA01T05A03HAF'), (606, 'ABCDA01T05A03HAR'), (607, 'ABCDA01T05A04HAF'), (608, 'ABCDA01T05A04HAR')) v(id, name)",
			"INSERT INTO sequence (id, seq_name, phred_date, ed_pn, trash) SELECT SequenceRead_id - 600, seq_name, CURRENT_TIMESTAMP,"
					+ " 'glk', CASE WHEN SequenceRead_id IN (601, 602, 603, 606) THEN NULL ELSE 'Q' END FROM SequenceRead",
			"INSERT INTO bases (id, version, sequence, avg_quality, sequence_id) VALUES"
					+ " (11, 1, 'ACGT', 40.0, 1), (12, 1, 'ACGT', 30.0, 2), (13, 1, 'ACGT', 36.0, 3), (16, 1, 'ACGT', 32.0, 6)",
			"INSERT INTO feature (seq_name, feat_type, end5, end3, date) SELECT v.name, v.type, v.e5, v.e3, CURRENT_TIMESTAMP FROM"
					+ " (VALUES ('ABCDA01T05A01HAF', 'CLR', 20, 480), ('ABCDA01T05A01HAF', 'CLV', 13, 500),"
					+ " ('ABCDA01T05A01HAR', 'CLR', 30, 470), ('ABCDA01T05A01HAR', 'CLV', 14, 490),"
					+ " ('ABCDA01T05A02HAF', 'CLR', 22, 460), ('ABCDA01T05A02HAF', 'CLV', 13, 480),"
					+ " ('ABCDA01T05A03HAR', 'CLR', 26, 450), ('ABCDA01T05A03HAR', 'CLV', 14, 470)) v(name, type, e5, e3)",
			"INSERT INTO assembly (asmbl_id, bac_id, lsequence, com_name, comment) VALUES (7, 31001, 'ACGTACGT', 'HA', '31001_HA')",
			"INSERT INTO asmbl_link (asmbl_id, seq_name, offset, lsequence, seq_lend, seq_rend) SELECT 7, seq_name, 0, 'ACGT', 1, 4"
					+ " FROM sequence WHERE trash IS NULL" };

	/**
	 * Supplies the password file and the output folder used by the first test.
	 */
	@Rule
	public GlkTestData tmp = new GlkTestData();

	@Test
	public void writesWellSuccessWorkbookAndMaximaProbabilities() throws Exception {
		// Filled under the name giv, the same database that the -D option here and the authorizer
		// in the second test select.
		GlkTestData.fill("giv", PLATE_T05);
		File pass = tmp.passFile();
		File out = tmp.newFolder("out");

		// The plate is passed as 5, yet the expected sheet is named T05; the prefix makes the
		// workbook out/t05.xls.
		PrimerSuccessReportExcelExporter.main(new String[] { "-D", "giv", "-U", "glk", "-p", pass.getPath(), "-plates", "5",
				"-prefix", new File(out, "t05").getPath() });

		HSSFSheet sheet = new HSSFWorkbook(new FileInputStream(new File(out, "t05.xls"))).getSheet("T05");
		// Row index 2 is expected to hold A02, the well whose forward read is assembled and whose
		// reverse read is not.
		HSSFRow a02 = sheet.getRow(2);
		assertEquals("A02", a02.getCell(0).getStringCellValue());
		assertEquals("HA_H7N7_39F_769R", a02.getCell(1).getStringCellValue());
		// The 100 here and the 0 at cell 8 fit A02's forward 1 of 1 and reverse 0 of 1 from the
		// second test.
		assertEquals(100, a02.getCell(2).getNumericCellValue(), 0.01);
		// The bracketed range is the CLR feature of ABCDA01T05A02HAF (22 to 460), not its CLV
		// feature (13 to 480).
		assertEquals("[ 22 , 460 ]", a02.getCell(7).getStringCellValue());
		assertEquals(0, a02.getCell(8).getNumericCellValue(), 0.01);
		HSSFRow total = sheet.getRow(6);
		assertEquals("TOTAL", total.getCell(0).getStringCellValue());
		// 4 and 8 match the four assembled reads among the plate's eight reads.
		assertEquals(4, total.getCell(15).getNumericCellValue(), 0.01);
		assertEquals(8, total.getCell(16).getNumericCellValue(), 0.01);

		File probabilities = null;
		File primers = null;
		// Both files are found by suffix because their names begin with a part the test does not
		// set; T05-H7N7 pairs the plate with the sample's subtype. If no name matches, the
		// variable stays null and the read below throws a NullPointerException.
		for (File f : out.listFiles()) {
			if (f.getName().endsWith(".byPlate.T05.T05-H7N7.prob.csv")) {
				probabilities = f;
			}
			if (f.getName().endsWith(".byPlate.T05.T05-H7N7.primerSequences")) {
				primers = f;
			}
		}
		// per primer: successes / attempts, then the species codes of the failed and passed reads
		assertEquals("HA_equine_H7N7_M13_39F\tAGCAAAAGCAGG\t2 / 4\t[EQU, EQU]\t[EQU, EQU]\t"
				+ "HA_equine_H7N7_M13_769R\tAGTAGAAACAAGG\t2 / 4\t[EQU, EQU]\t[EQU, EQU]\n",
				new String(Files.readAllBytes(primers.toPath())));
		// The last value, 25.00%, is the product 1 × 1/2 × 1/2 of the three solved probabilities,
		// matching x*y*z = 1/4 for the well that succeeds both ways.
		String csv = new String(Files.readAllBytes(probabilities.toPath()));
		// x*y*z = 1/4, x*y*(1-z) = 1/4, x*(1-y)*z = 1/4 solve to PCR 1, forward 1/2, reverse 1/2
		assertTrue(csv, csv.contains("HA_equine_H7N7_M13_39F,AGCAAAAGCAGG,HA_equine_H7N7_M13_769R,AGTAGAAACAAGG,"
				+ "1,1,1,1,100.00%,50.00%,50.00%,25.00%"));
	}

	@Test
	public void wellSuccessCountsOnlyTheWellsOwnReadsAndAReadInACurrentAssemblySucceeds() throws Exception {
		GlkTestData.fill("giv", PLATE_T05);
		// The helper opens its own session on giv, and the finally block closes it even when an
		// assertion fails.
		HibernateGLKHelper helper = new HibernateGLKHelper(
				new ElviraGLKSessionBuilder(new DefaultProjectDbAuthorizer.Builder("giv").build()).build());
		try {
			Well a02 = null;
			// A02 is picked by name; if the plate had no such well, a02 would stay null.
			for (Well well : helper.getPlate("T05").getWells()) {
				if (well.getName().equals("A02")) {
					a02 = well;
				}
			}
			// A02's forward read is assembled, its reverse read is not
			PrimerSuccess success = ElviraUtil.createSucessFor(a02, helper, new SequenceSuccessIfInCurrentAssembly(helper));
			// Attempt counts are 1 per direction rather than the plate's 4, so only A02's own
			// reads are counted, and SequenceSuccessIfInCurrentAssembly decides which of them
			// succeed.
			assertEquals(1, success.getForwardSuccess().getSuccessCount());
			assertEquals(1, success.getForwardSuccess().getAttemptCount());
			assertEquals(0, success.getReverseSuccess().getSuccessCount());
			assertEquals(1, success.getReverseSuccess().getAttemptCount());
		} finally {
			helper.close();
		}
	}
}
