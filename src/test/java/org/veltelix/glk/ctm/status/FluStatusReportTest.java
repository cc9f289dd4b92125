/*
 * Writes the HTML status table for catalog giv to a temporary file. It then collapses the
 * whitespace between tags and checks the completed collection's row, the TOTAL row and that the
 * deprecated collection is absent.
 */
package org.veltelix.glk.ctm.status;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.veltelix.glk.GlkTestData;
import org.veltelix.glk.ctm.CtmTestDatabase;

public class FluStatusReportTest {

	@Rule
	public GlkTestData tmp = new GlkTestData();

	@Test
	public void writesHtmlTableLeavingOutIgnoredStatusesAndDeprecatedCollections() throws Exception {
		CtmTestDatabase.fillFluExample();
		File out = new File(tmp.getRoot(), "flu.html");

		FluStatusReport.main(new String[] { "SYBIL", "giv", out.getPath(), "Published" });

		// Removing whitespace between > and < drops the layout's line breaks and indentation, so a
		// single contains() can match a whole table row.
		String html = new String(Files.readAllBytes(out.toPath())).replaceAll(">\\s+<", "><");
		// the completed collection gets the check mark
		assertTrue(html, html.contains("title=\"Complete\" /></div><p><a href=\"ABC.shtml\">Alpha Lab</a></p></td><td><p>Dr Alpha</p></td>"
				+ "<td><p>10</p></td><td><p>1</p></td><td><p>1</p></td><td><p>0</p></td></tr>"));
		// Planned 15 is ABC's 10 plus DEF's 5; the deprecated OLD collection adds nothing.
		assertTrue(html, html.contains("<td><p>TOTAL</p></td><td><p></p></td><td><p>15</p></td>"
				+ "<td><p>2</p></td><td><p>2</p></td><td><p>0</p></td></tr>"));
		assertTrue(html, !html.contains("Old Lab"));
	}
}
