/*
 * Loads the flu example data, builds a SampleReport for sample 31001 and runs
 * FluExternalSampleReportAnalyzer into a byte buffer. The analyzer gets a GLK helper and a CTM
 * helper that share one session. The result must be a single tab-separated line, with an empty
 * field for each attribute the sample lacks and a final empty field before the newline.
 */
package org.veltelix.glk.elvira.flu.report.analyzer;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.util.Collections;

import org.hibernate.Session;
import org.junit.Rule;
import org.junit.Test;
import org.veltelix.commonx.auth.tigr.DefaultProjectDbAuthorizer;
import org.veltelix.glk.GlkTestData;
import org.veltelix.glk.ctm.CTMElviraGLKSessionBuilder;
import org.veltelix.glk.ctm.CtmTestDatabase;
import org.veltelix.glk.ctm.HibernateCTMHelper;
import org.veltelix.glk.elvira.ExtentTypeName;
import org.veltelix.glk.elvira.SampleExtent;
import org.veltelix.glk.elvira.report.SampleReport;
import org.veltelix.glk.helpers.HibernateGLKHelper;

public class FluExternalSampleReportAnalyzerTest {

	@Rule
	public GlkTestData tmp = new GlkTestData();

	@Test
	public void writesAttributeValuesAndLeavesMissingOnesEmpty() throws Exception {
		CtmTestDatabase.fillFluExample();
		Session session = new CTMElviraGLKSessionBuilder(new DefaultProjectDbAuthorizer.Builder("giv").build()).build();
		HibernateGLKHelper glkHelper = new HibernateGLKHelper(session);
		SampleExtent sample = (SampleExtent) glkHelper.getExtent(ExtentTypeName.SAMPLE, "31001");
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		new FluExternalSampleReportAnalyzer(out, glkHelper, new HibernateCTMHelper(session))
				.analyize(new SampleReport(Collections.singleton(sample), "flu"));
		// The session is closed only after the analyzer has finished. The assertion below works on
		// the text already in the buffer.
		session.close();

		// species code, subtype, 5 empty, host, 6 empty (extraction_method three times), status,
		// Submission, empty taxon_id
		assertEquals("FLU\tH3N2\t\t\t\t\t\tHuman\t\t\t\t\t\t\tPublished\t2011-04-12\t\t\n", out.toString());
	}
}
