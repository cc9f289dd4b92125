/*
 * Runs GetPublishedCounts with no filter and then with one funding, host or date filter at a time.
 * Each run prints a line for the catalog and a TOTAL line.
 */
package org.veltelix.glk.ctm.status;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.veltelix.glk.GlkTestData;
import org.veltelix.glk.ctm.CtmTestDatabase;

public class GetPublishedCountsTest {

	@Rule
	public GlkTestData tmp = new GlkTestData();

	/**
	 * Puts the six connection arguments first and the filters after them, so two filter words give
	 * an array of 8. It returns what main printed.
	 */
	private String count(File pass, String... filters) throws Exception {
		String[] args = new String[6 + filters.length];
		System.arraycopy(new String[] { "-D", "giv", "-U", "glk", "-p", pass.getPath() }, 0, args, 0, 6);
		System.arraycopy(filters, 0, args, 6, filters.length);
		return GlkTestData.stdout(() -> GetPublishedCounts.main(args));
	}

	@Test
	public void countsPublishedSamplesThatPassFundingHostAndDateFilters() throws Exception {
		CtmTestDatabase.fillFluExample();
		File pass = tmp.passFile();

		// 33001 is in a deprecated collection
		assertEquals("giv\t2\nTOTAL\t2\n", count(pass));
		// Only DEF carries the CEIRS attribute, so only 32001 passes; with -H Human, only 31001
		// remains.
		assertEquals("giv\t1\nTOTAL\t1\n", count(pass, "-f", "CEIRS"));
		assertEquals("giv\t1\nTOTAL\t1\n", count(pass, "-H", "Human"));
		// published 2011-04-12 and 2011-05-01
		assertEquals("giv\t1\nTOTAL\t1\n", count(pass, "-from", "2011-04-20"));
	}
}
