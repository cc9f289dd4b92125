/*
 * Writes the GSC project status workbook to a temporary file and reads its first sheet back. It
 * checks the header and one row per project agreement: PA-1 from lot ABC-1 and PA-2 from lot
 * DEF-1.
 */
package org.veltelix.glk.ctm.status;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Rule;
import org.junit.Test;
import org.veltelix.glk.GlkTestData;
import org.veltelix.glk.ctm.CtmTestDatabase;

public class GscViralSequencingProjectStatusReportTest {

	@Rule
	public GlkTestData tmp = new GlkTestData();

	/**
	 * Joins every cell up to getLastCellNum, each followed by a bar. A missing cell appends
	 * "null", and numeric cells print in double form such as 3.0, which is why the expected
	 * strings look that way.
	 */
	private static String cells(Row row) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < row.getLastCellNum(); i++) {
			text.append(row.getCell(i)).append('|');
		}
		return text.toString();
	}

	@Test
	public void writesOneRowPerProjectAgreementWithCtmCountsAndHosts() throws Exception {
		CtmTestDatabase.fillFluExample();
		File pass = tmp.passFile();
		File xls = new File(tmp.getRoot(), "gsc.xls");

		GscViralSequencingProjectStatusReport.main(new String[] { "-D", "giv", "-U", "glk", "-p", pass.getPath(),
				"-o", xls.getPath(), "-H" });

		HSSFSheet sheet = new HSSFWorkbook(new FileInputStream(xls)).getSheetAt(0);
		assertEquals("Project Agreement Id|Project|Collaborator|Institution|Type|Study Objective|Planned Samples"
				+ "|# Received at JCVI|# Discarded|# in Progress|# Published|Host|# for Host|Collection Status|End Date|is CEIRS|",
				cells(sheet.getRow(0)));
		// lot ABC-1: 3 received, 1 published (human); lot DEF-1: 2 received, 1 published (swine)
		assertEquals("PA-1|GSC|Dr Alpha|Alpha Institute|Seasonal|Peru|0.0|3.0|0.0|2.0|1.0|human|1.0|Completed|30-Jun-2012||",
				cells(sheet.getRow(1)));
		// DEF's funding lists both flags as GSC,CEIRS and its last column repeats CEIRS; ABC's
		// last column is empty, so its row ends with two bars.
		assertEquals("PA-2|GSC,CEIRS|Dr Beta|Beta Institute|Seasonal|Chile|0.0|2.0|0.0|1.0|1.0|swine|1.0|Ongoing|31-Dec-2012|CEIRS|",
				cells(sheet.getRow(2)));
	}
}
