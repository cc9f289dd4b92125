/*
 * Loads PLATE_T23 and SEGMENTS, names amplicon extents 121 and 122 HA_1 and HA_2, and adds four
 * reads on wells 230 and 231, of which only read 604 is trashed. One Hibernate helper serves both
 * reports. A plate report for T23 and a sample report for S1 are each fed to the analyzer, writing
 * into a byte buffer, and must give the same sorted lines.
 */
package org.veltelix.glk.elvira.report.analyzers;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.veltelix.commonx.auth.tigr.DefaultProjectDbAuthorizer;
import org.veltelix.glk.GLK;
import org.veltelix.glk.GlkTestData;
import org.veltelix.glk.elvira.ElviraGLKSessionBuilder;
import org.veltelix.glk.elvira.ExtentTypeName;
import org.veltelix.glk.elvira.SampleExtent;
import org.veltelix.glk.elvira.flu.report.PlateReportGenerator;
import org.veltelix.glk.helpers.HibernateGLKHelper;

/**
 * Amplicon lines for the reads of plate T23 and then, in the same session, for those of sample S1:
 * amplicon S1_HA_1 has two untrashed reads, S1_HA_2 one of two.
 */
public class TabDelimmedAmpliconReportAnalyzerTest {

	@Rule
	public GlkTestData tmp = new GlkTestData();

	@Test
	public void writesTheSameLinesForThePlateAndThenItsSample() throws Exception {
		GlkTestData.fill("giv", GlkTestData.PLATE_T23);
		GlkTestData.fill("giv", GlkTestData.SEGMENTS);
		// The CASE has no ELSE, so every read except 604 gets a NULL trash value.
		GlkTestData.fill("giv", "INSERT INTO ExtentAttribute (Extent_id, ExtentAttributeType_id, value)"
				+ " SELECT v.id, ExtentAttributeType_id, v.name FROM ExtentAttributeType, (VALUES (121, 'HA_1'), (122, 'HA_2')) v(id, name)"
				+ " WHERE type = 'amplicon_name'",
				"INSERT INTO SequenceRead (SequenceRead_id, seq_name, Extent_id, SequenceReadType_id, strand, Well_id)"
						+ " SELECT v.id, v.name, v.extent, SequenceReadType_id, RIGHT(v.name, 1), v.well FROM SequenceReadType, (VALUES"
						+ " (601, 'ABCDA01T23A01HAF', 121, 230), (602, 'ABCDA01T23A01HAR', 121, 230),"
						+ " (603, 'ABCDA01T23A02HAF', 122, 231), (604, 'ABCDA01T23A02HAR', 122, 231)) v(id, name, extent, well)",
				"INSERT INTO sequence (seq_name, phred_date, ed_pn, trash) SELECT seq_name, CURRENT_TIMESTAMP, 'glk',"
						+ " CASE WHEN SequenceRead_id = 604 THEN 'Q' END FROM SequenceRead");
		// One session is opened for both reports, and it is closed in finally.
		HibernateGLKHelper helper = new HibernateGLKHelper(
				new ElviraGLKSessionBuilder(new DefaultProjectDbAuthorizer.Builder("giv").build()).build());
		// Set for the duration and cleared in finally, so a failed assertion does not leave it set
		// for later tests.
		GLK.setCurrentHelper(helper);
		try {
			// HA_1 has two of two reads untrashed, giving 100.00; HA_2 has one of two, giving
			// 50.00.
			List<String> expected = Arrays.asList("HA_1\t100.00", "HA_2\t50.00");
			ByteArrayOutputStream plateOut = new ByteArrayOutputStream();
			// The plate report is built from plate T23 looked up through the same helper.
			new TabDelimmedAmpliconReportAnalyzer(plateOut, helper)
					.analyize(PlateReportGenerator.buildPlateReportGeneratorFromPlate(helper.getPlate("T23")).buildReport());
			// The lines are sorted so that the comparison does not depend on output order.
			assertEquals(expected, sortedLines(plateOut));

			ByteArrayOutputStream samplesOut = new ByteArrayOutputStream();
			// S1 is looked up as a SAMPLE extent and cast, since the samples builder takes
			// SampleExtent instances.
			SampleExtent sample = (SampleExtent) helper.getExtent(ExtentTypeName.SAMPLE, "S1");
			new TabDelimmedAmpliconReportAnalyzer(samplesOut, helper).analyize(
					PlateReportGenerator.buildPlateReportGeneratorFromSamples(Collections.singleton(sample)).buildReport());
			// The same expected lines, reached through the sample's amplicons instead of the
			// plate's wells.
			assertEquals(expected, sortedLines(samplesOut));
		} finally {
			GLK.setCurrentHelper(null);
			// Closing the helper ends its session after the current helper has been cleared.
			helper.close();
		}
	}

	private static List<String> sortedLines(ByteArrayOutputStream out) {
		// split drops a trailing empty string, so a final newline adds no empty line.
		String[] lines = out.toString().split("\n");
		Arrays.sort(lines);
		return Arrays.asList(lines);
	}
}
