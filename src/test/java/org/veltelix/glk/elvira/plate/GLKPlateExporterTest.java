/*
 * Fills giv with PLATE_T23, runs the exporter once with three formats and one prefix, and checks
 * the fasta and both workbooks. The fasta lists every forward primer in well order, then every
 * reverse primer. Each header carries the primer name, plate::well and the direction.
 */
package org.veltelix.glk.elvira.plate;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Rule;
import org.junit.Test;
import org.veltelix.glk.GlkTestData;

/**
 * Exports plate T23 of a stand-in GLK database as fasta, xls and xlsx in one run.
 */
public class GLKPlateExporterTest {

	@Rule
	public GlkTestData tmp = new GlkTestData();

	@Test
	public void writesThePrimersOfEachWellInEveryFormat() throws Exception {
		// PLATE_T23 supplies the wells A01 to A03 and their primers seen in the expected fasta.
		GlkTestData.fill("giv", GlkTestData.PLATE_T23);
		File pass = tmp.passFile();
		String prefix = new File(tmp.getRoot(), "t23").getPath();

		// The formats are given comma-separated, and each one writes prefix plus its extension.
		GLKPlateExporter.main(new String[] { "-D", "giv", "-U", "glk", "-p", pass.getPath(), "-plates", "T23",
				"-prefix", prefix, "-format", "fasta,xls,xlsx" });

		assertEquals(">HA_1F T23::A01 FORWARD\nAGCAAAAGCAGG\n>HA_1F T23::A02 FORWARD\nAGCAAAAGCAGG\n"
				+ ">NA_1F T23::A03 FORWARD\nAGCAAAAGCAGGAGT\n>HA_1R T23::A01 REVERSE\nAGTAGAAACAAGG\n"
				+ ">HA_1R T23::A02 REVERSE\nAGTAGAAACAAGG\n>NA_1R T23::A03 REVERSE\nAGTAGAAACAAGGAGT\n",
				new String(Files.readAllBytes(new File(prefix + ".fasta").toPath())));
		for (String excel : new String[] { ".xls", ".xlsx" }) {
			// WorkbookFactory opens both .xls and .xlsx, so the same checks cover both formats.
			Workbook workbook = WorkbookFactory.create(new File(prefix + excel));
			Sheet sheet = workbook.getSheetAt(0);
			// Row 3 holds A03, and its reverse primer NA_1R is in column 3.
			assertEquals("A03", sheet.getRow(3).getCell(0).getStringCellValue());
			assertEquals("NA_1R", sheet.getRow(3).getCell(3).getStringCellValue());
			// The row after A03 reads EMPTY in column 1.
			assertEquals("EMPTY", sheet.getRow(4).getCell(1).getStringCellValue());
			workbook.close();
		}
	}
}
