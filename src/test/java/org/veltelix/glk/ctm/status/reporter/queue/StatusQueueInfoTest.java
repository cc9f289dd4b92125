/*
 * Lists the samples currently in the Assembly queue of catalog giv, first as CSV and then as a
 * console table. Both formats put 32002 before 31002 because it entered Assembly earlier, and both
 * end with a blank line.
 */
package org.veltelix.glk.ctm.status.reporter.queue;

import static org.junit.Assert.assertEquals;


import org.junit.Rule;
import org.junit.Test;
import org.veltelix.glk.GlkTestData;
import org.veltelix.glk.ctm.CtmTestDatabase;

public class StatusQueueInfoTest {

	@Rule
	public GlkTestData tmp = new GlkTestData();

	/**
	 * Arguments are catalog, status and output format; the returned string is what main printed.
	 */
	private static String run(String... args) throws Exception {
		return GlkTestData.stdout(() -> StatusQueueInfo.main(args));
	}

	@Test
	public void listsTheQueueOldestFirstAsCsvAndAsTable() throws Exception {
		CtmTestDatabase.fillFluExample();

		assertEquals("BAC_ID,COLLECTION,SUBTYPE,INSERTION_TIME\n"
				+ "32002,DEF,H5N1,2011-03-03\n"
				+ "31002,ABC,H1N1,2011-03-06\n\n", run("giv", "Assembly", "CSV"));
		String table = run("giv", "Assembly", "CONSOLE");
		assertEquals("  BAC ID COLLECTION  SUBTYPE  INSERTION TIME\n"
				+ "=============================================\n"
				+ "   32002        DEF     H5N1      2011-03-03\n"
				+ "   31002        ABC     H1N1      2011-03-06\n\n", table);
	}
}
