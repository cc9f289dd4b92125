/*
 * Adds a second DEF lot that shares agreement PA-1 with ABC-1, feeds every lot to the GSC report
 * aspects and writes the PA-1 row into a fresh workbook. Text values from the two lots are joined
 * with a slash and planned counts are summed, while status and end date come out as DEF's.
 */
package org.veltelix.glk.ctm.status.viralsequencingreport;

import static org.junit.Assert.assertEquals;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Rule;
import org.junit.Test;
import org.veltelix.commonx.auth.tigr.DefaultProjectDbAuthorizer;
import org.veltelix.glk.Extent;
import org.veltelix.glk.GlkTestData;
import org.veltelix.glk.ctm.CtmTestDatabase;

public class GscSequencingReportTest {

	@Rule
	public GlkTestData tmp = new GlkTestData();

	/** Lot DEF-2 (of Beta Lab, ongoing) shares agreement PA-1 with lot ABC-1 (Alpha Lab, completed). */
	@Test
	public void mergesTheAttributeValuesOfTheLotsOfOneAgreement() throws Exception {
		CtmTestDatabase.fillFluExample();
		CtmTestDatabase db = CtmTestDatabase.open();
		db.extent("LOT", 220, 200L, "DEF-2");
		db.attributes(220, "project_agreement_id", "PA-1");
		db.close();
		DBHelpers helpers = new DBHelpers(new DefaultProjectDbAuthorizer.Builder("giv").build());
		Report<String> report = new GscSequencingReport().createReportAspects();
		// readExtent must see every lot before writeRow is called, because one row merges what all
		// the lots of an agreement contributed.
		for (Extent lot : helpers.getAllLots()) {
			report.readExtent(helpers, lot);
		}
		HSSFWorkbook workbook = new HSSFWorkbook();
		Row row = workbook.createSheet().createRow(0);
		report.writeRow("PA-1", new ExcelCellSetter.BasicExcelHelper(workbook), row);

		assertEquals("Dr Alpha/Dr Beta", row.getCell(1).getStringCellValue());
		assertEquals("Alpha Institute/Beta Institute", row.getCell(2).getStringCellValue());
		// Planned samples are ABC's 10 plus DEF's 5.
		assertEquals(15, (int) row.getCell(5).getNumericCellValue());
		assertEquals("Ongoing", row.getCell(12).getStringCellValue());
		assertEquals("2012-12-31", String.format("%tF", row.getCell(13).getDateCellValue()));
	}
}
