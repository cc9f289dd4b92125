/*
 * Captures what AvgTimeOfPublishedSamples prints for the example data, where two published samples
 * are counted. It checks the split between samples that needed closure tasks and samples that did
 * not, then reruns with a subtype filter that matches nothing.
 */
package org.veltelix.glk.ctm.status;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.veltelix.glk.GlkTestData;
import org.veltelix.glk.ctm.CtmTestDatabase;

public class AvgTimeOfPublishedSamplesTest {

	@Rule
	public GlkTestData tmp = new GlkTestData();

	@Test
	public void measuresAssemblyToValidationSplitByClosureTasks() throws Exception {
		CtmTestDatabase.fillFluExample();
		File pass = tmp.passFile();

		// The times run from Assembly to Validation: 32001 goes from 08:00 on day 2 to 08:00 on
		// day 5, which is 72 hours, and 31001 from 09:00 on day 2 to 09:00 on day 4, which is 48
		// hours.
		String printed = GlkTestData.stdout(
				() -> AvgTimeOfPublishedSamples.main(new String[] { "-D", "giv", "-U", "glk", "-p", pass.getPath() }));
		// 32001: 72 hours, no tasks; 31001: 48 hours, one closure task
		assertTrue(printed, printed.startsWith("# of samples = 2\n"
				+ "# of samples that did not need Closure Tasks= 1\t (50.00 %)\n"
				+ "\t min time = 72 hours\n"));
		assertTrue(printed, printed.contains("# of samples that needed Closure Tasks= 1\t (50.00 %)\n"
				+ "\t min time = 48 hours\n"));
		assertTrue(printed, printed.endsWith("\t max # of tasks= 1\n"));

		// a filter that leaves no sample
		printed = GlkTestData.stdout(() -> AvgTimeOfPublishedSamples.main(
				new String[] { "-D", "giv", "-U", "glk", "-p", pass.getPath(), "-subType", "H99N99" }));
		// With no samples the share prints as a bare 0% rather than with two decimals.
		assertTrue(printed, printed.endsWith("# of samples that needed Closure Tasks= 0\t 0%\n"));
	}
}
