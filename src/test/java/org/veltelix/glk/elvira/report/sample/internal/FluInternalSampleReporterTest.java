/*
 * Creates three sample extents: 901 with full attributes and status Published, 902 with only a
 * species code and status Assembly, and 903 marked deprecated yet Published. The reporter is run
 * with positional arguments. It writes a tab-separated prefix.csv and a prefix.xls, whose sheet is
 * named by the third argument.
 */
package org.veltelix.glk.elvira.report.sample.internal;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Rule;
import org.junit.Test;
import org.veltelix.glk.GlkTestData;

/**
 * Reports the live samples of a stand-in catalog with their CTM status.
 */
public class FluInternalSampleReporterTest {

	@Rule
	public GlkTestData tmp = new GlkTestData();

	@Test
	public void writesARowWithCtmStatusForEachLiveSample() throws Exception {
		// Each ctm_reference value is the extent id as text.
		GlkTestData.fill("giv", "INSERT INTO Extent (Extent_id, ref_id, Extent_Type_id) SELECT v.id, v.ref, t.Extent_Type_id"
				+ " FROM Extent_Type t, (VALUES (901, '40001'), (902, '40002'), (903, '40003')) v(id, ref) WHERE t.type = 'SAMPLE'",
				"INSERT INTO ExtentAttribute (Extent_id, ExtentAttributeType_id, value) SELECT v.id, a.ExtentAttributeType_id, v.val"
						+ " FROM ExtentAttributeType a, (VALUES (901, 'species_code', 'A/duck/1'), (901, 'blinded_number', 'BN41'),"
						+ " (901, 'taxon_id', '1234'), (901, 'Submission', '2011-05-01'), (901, 'assembly_archive_id', '5678'),"
						+ " (901, 'subtype', 'H5N1'), (902, 'species_code', 'A/duck/2'), (903, 'species_code', 'A/duck/3'),"
						+ " (903, 'deprecated', 'true')) v(id, name, val) WHERE a.type = v.name",
				"INSERT INTO ctm_reference (value, ctm_reference_status_id) SELECT v.ref, s.ctm_reference_status_id"
						+ " FROM ctm_reference_status s, (VALUES ('901', 'Published'), ('902', 'Assembly'), ('903', 'Published')) v(ref, status)"
						+ " WHERE s.name = v.status");
		String prefix = new File(tmp.getRoot(), "flu").getPath();

		// The third argument names the sheet, the fourth is the output prefix, and the sixth adds
		// an extra column with that attribute name.
		FluInternalSampleReporter.main(new String[] { "SYBIL", "giv", "Avian", prefix, "A", "subtype" });

		List<String> tsv = Files.readAllLines(new File(prefix + ".csv").toPath());
		// A header plus rows for 901 and 902; 903 is left out as deprecated, even though it is
		// Published.
		assertEquals(3, tsv.size());
		// The header ends with the extra column subtype, followed by a trailing tab.
		assertEquals("Sample (complete genome)\tstatus\tSubmission\tFasta Link\tTaxonomy Link\tTrace Link\tAssembly Link"
				+ "\tGenbank Link\tsubtype\t", tsv.get(0));
		String[] published = tsv.get(1).split("\t");
		assertEquals("A/duck/1", published[0]);
		assertEquals("Published", published[1]);
		// The ninth field is the subtype column, holding H5N1 for 901.
		assertEquals("H5N1", published[8]);
		// 18 characters: "A/duck/2" (8), a tab, "Assembly" (8) and a tab.
		assertEquals("A/duck/2\tAssembly\t", tsv.get(2).substring(0, 18));
		Workbook workbook = WorkbookFactory.create(new File(prefix + ".xls"));
		Sheet sheet = workbook.getSheet("Avian");
		// The last row of the sheet is 902, matching the csv's last line.
		assertEquals("Assembly", sheet.getRow(sheet.getLastRowNum()).getCell(1).getStringCellValue());
		workbook.close();
	}
}
