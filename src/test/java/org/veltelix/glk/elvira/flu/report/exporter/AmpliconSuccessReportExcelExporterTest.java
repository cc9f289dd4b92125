/*
 * Builds two amplicon success reports from synthetic reads and exports them under one file prefix
 * with the AVERAGE range strategy. It then reads each resulting workbook back with
 * AmpliconSuccessReportExcelImporter. The read-back report must keep the amplicon's start and end,
 * the forward and reverse success and attempt counts, and coverage taken only from the clear
 * ranges of untrashed reads. The two reports differ only in description, which names both the
 * sheet and each read's sequence.
 */
package org.veltelix.glk.elvira.flu.report.exporter;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.veltelix.glk.Feature;
import org.veltelix.glk.GlkSequence;
import org.veltelix.glk.SangerTrash;
import org.veltelix.glk.SequenceDirection;
import org.veltelix.glk.SequenceRead;
import org.veltelix.glk.elvira.AmpliconExtent;
import org.veltelix.glk.elvira.flu.report.importer.AmpliconSuccessReportExcelImporter;
import org.veltelix.glk.elvira.report.AmpliconSuccess;
import org.veltelix.glk.elvira.report.AmpliconSuccessReport;
import org.veltelix.glk.elvira.report.SequenceReadReport;
import org.veltelix.glk.elvira.report.strat.RangeStrategyFactory;

/**
 * Both workbooks the exporter writes (plate "T05" and, by type, "T05a") read back through
 * AmpliconSuccessReportExcelImporter, the reader of SwingFluAmpliconSuccessReport.
 */
public class AmpliconSuccessReportExcelExporterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Amplicon HA_x_20F_900R: forward reads 1 and 2 pass, reverse read 3 passes and 4 is trashed. */
	private static AmpliconSuccessReport report(String description) {
		AmpliconExtent amplicon = new AmpliconExtent();
		amplicon.setDescription("HA_x_20F_900R");
		Set<SequenceRead> reads = new LinkedHashSet<SequenceRead>();
		// Each pair is a CLR start and end. The CLV set below is 5 wider on each side.
		int[][] clrs = { { 30, 480 }, { 25, 470 }, { 400, 880 }, { 10, 890 } };
		for (int i = 0; i < clrs.length; i++) {
			GlkSequence sequence = new GlkSequence(description + "HA" + i);
			// Only the fourth read is trashed, for quality, so it counts as an attempt but not as
			// a success.
			sequence.setTrash(i == 3 ? SangerTrash.QUALITY : SangerTrash.NONE);
			sequence.setFeature(new Feature(Feature.Type.CLR, clrs[i][0], clrs[i][1], sequence));
			sequence.setFeature(new Feature(Feature.Type.CLV, clrs[i][0] - 5, clrs[i][1] + 5, sequence));
			// The first two reads are forward and the last two reverse, giving 2 of 2 forward and
			// 1 of 2 reverse successes.
			reads.add(amplicon.addSequence(new SequenceRead(sequence, amplicon, null,
					i < 2 ? SequenceDirection.FORWARD : SequenceDirection.REVERSE)));
		}
		return AmpliconSuccessReport.buildReportFromSequenceReads(new SequenceReadReport(reads, description));
	}

	@Test
	public void exportedWorkbooksReadBackThroughTheImporter() throws Exception {
		String prefix = new File(tmp.getRoot(), "amplicons").getPath();
		new AmpliconSuccessReportExcelExporter(RangeStrategyFactory.getRangeStrategy(RangeStrategyFactory.Type.AVERAGE))
				.export(Arrays.asList(report("T05"), report("T05a")), prefix);

		// The plain workbook is expected to hold sheet T05 and the ByType workbook sheet T05a, so
		// each file is read through the sheet named after the report it should carry.
		for (String[] file : new String[][] { { ".xls", "T05" }, { ".ByType.xls", "T05a" } }) {
			FileInputStream in = new FileInputStream(prefix + file[0]);
			HSSFWorkbook workbook = new HSSFWorkbook(in);
			in.close();
			Collection<AmpliconSuccessReport> reports = new AmpliconSuccessReportExcelImporter(
					workbook.getSheet(file[1]), file[1]).importAmpliconSuccesses();
			assertEquals(1, reports.size());
			AmpliconSuccessReport imported = reports.iterator().next();
			// The imported description is "HA for " plus the sheet name, not the description the
			// report was built with.
			assertEquals("HA for " + file[1], imported.getDescription());
			AmpliconSuccess success = imported.getEntries().iterator().next();
			assertEquals(2, success.getForwardSuccess().getSuccessCount());
			assertEquals(2, success.getForwardSuccess().getAttemptCount());
			assertEquals(1, success.getReverseSuccess().getSuccessCount());
			assertEquals(2, success.getReverseSuccess().getAttemptCount());
			AmpliconExtent amplicon = success.getAmplicons().get(0);
			// Start 20 and end 900 match the numbers in the amplicon description HA_x_20F_900R.
			assertEquals(Long.valueOf(20), amplicon.getStartCoordinate());
			assertEquals(Long.valueOf(900), amplicon.getEndCoordinate());
			// untrashed CLRs only: forward [25, 480], reverse [400, 880]
			assertEquals(25, amplicon.getForwardCoverageStart());
			assertEquals(480, amplicon.getForwardCoverageEnd());
			assertEquals(400, amplicon.getReverseCoverageStart());
			assertEquals(880, amplicon.getReverseCoverageEnd());
		}
	}
}
