/*
 * Builds one FluStatusReport from the example data before any test runs, using a null status
 * filter. It then hands that report to the CSV, TSV and console reporters, each writing into an
 * in-memory stream. The Hibernate session is closed right after the report is built, so the
 * reporters work only from what the report already holds.
 */
package org.veltelix.glk.ctm.status.reporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.hibernate.Session;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.veltelix.commonx.auth.tigr.DefaultProjectDbAuthorizer;
import org.veltelix.glk.GlkTestData;
import org.veltelix.glk.ctm.CTMElviraGLKSessionBuilder;
import org.veltelix.glk.ctm.CtmTestDatabase;
import org.veltelix.glk.ctm.GLKCTMHelper;
import org.veltelix.glk.ctm.HibernateCTMHelper;
import org.veltelix.glk.ctm.status.FluStatusBin;
import org.veltelix.glk.ctm.status.FluStatusReport;
import org.veltelix.glk.ctm.status.NullStatusFilter;
import org.veltelix.glk.ctm.status.StatusReport;
import org.veltelix.glk.helpers.HibernateGLKHelper;

/**
 * Hands the flu status report of a filled stand-in database to the CSV, TSV and console status
 * reporters and reads back what each wrote (FluStatusReportTest reads back the HTML one).
 */
public class StatusReportersTest {

	/**
	 * A ClassRule rather than a Rule, because the data filled in buildReport has to last through
	 * every test method of the class.
	 */
	@ClassRule
	public static GlkTestData tmp = new GlkTestData();

	/**
	 * Built once in buildReport and shared by all three tests.
	 */
	private static StatusReport<FluStatusBin> report;

	@BeforeClass
	public static void buildReport() throws Exception {
		CtmTestDatabase.fillFluExample();
		Session session = new CTMElviraGLKSessionBuilder(new DefaultProjectDbAuthorizer.Builder("giv").build()).build();
		report = new FluStatusReport(new GLKCTMHelper(new HibernateGLKHelper(session), new HibernateCTMHelper(session)),
				new NullStatusFilter());
		session.close();
	}

	/**
	 * The reporter was built on this same stream, so after report() the stream holds exactly its
	 * output. Carriage returns are stripped so that the checks hold whichever line ending the
	 * reporter writes.
	 */
	private static String write(TextStatusReport<FluStatusBin> reporter, ByteArrayOutputStream out) throws Exception {
		reporter.report(report);
		return out.toString().replace("\r", "");
	}

	private static String[] lines(String text) {
		return text.split("\n");
	}

	@Test
	public void csvHasOneLinePerCollectionWithItsRowTotal() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String[] csv = lines(write(new CSVStatusReporter<FluStatusBin>(new NullStatusReportFilter<FluStatusBin>(), out), out));
		// Four lines: the header, ABC, DEF and TOTAL; OLD is left out. Every line ends with a
		// comma after its last value.
		assertEquals(4, csv.length);
		assertEquals("COLLECTION,PI,Planned,Received,In Progress,Published,TOTAL,", csv[0]);
		assertEquals("Alpha Lab,Dr Alpha,10,2,1,1,2,", csv[1]);
		assertEquals("Beta Lab,Dr Beta,5,2,1,1,2,", csv[2]);
		// TOTAL sums the collection rows: planned 10 + 5 = 15, received 2 + 2 = 4, and the same
		// for the other columns.
		assertEquals("TOTAL,,15,4,2,2,4,", csv[3]);
	}

	@Test
	public void tsvSeparatesWithTabs() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String[] tsv = lines(write(new TSVStatusReporter<FluStatusBin>(new NullStatusReportFilter<FluStatusBin>(), out), out));
		assertEquals(4, tsv.length);
		assertEquals("Alpha Lab\tDr Alpha\t10\t2\t1\t1\t2\t", tsv[1]);
		assertEquals("TOTAL\t\t15\t4\t2\t2\t4\t", tsv[3]);
	}

	@Test
	public void consoleWritesFixedWidthColumnsAndTotals() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String[] text = lines(write(new ConsoleStatusReporter<FluStatusBin>(new NullStatusReportFilter<FluStatusBin>(), out), out));
		assertEquals(6, text.length);
		assertEquals("Alpha Lab | Dr Alpha 10 2 1 1 | 2", text[2].trim().replaceAll(" +", " "));
		assertEquals("Beta Lab | Dr Beta 5 2 1 1 | 2", text[3].trim().replaceAll(" +", " "));
		assertEquals("TOTAL | 15 4 2 2 | 4", text[5].trim().replaceAll(" +", " "));
		// each value ends where its header does
		assertEquals(text[0].indexOf("Received") + "Received".length(), text[2].indexOf(" 2 ") + 2);
		// The header and the TOTAL line have the same width.
		assertEquals(text[0].length(), text[5].length());
	}
}
