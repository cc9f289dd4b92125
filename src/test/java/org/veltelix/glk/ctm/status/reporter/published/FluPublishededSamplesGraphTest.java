/*
 * Adds three more DEF samples to the example data, giving them host, type and submission
 * attributes. It renders the published-samples chart under a temporary web root, then checks the
 * PNG size and an HTML image map that ends with the img tag and has one linked area per point.
 */
package org.veltelix.glk.ctm.status.reporter.published;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.veltelix.glk.GlkTestData;
import org.veltelix.glk.ctm.CtmTestDatabase;

public class FluPublishededSamplesGraphTest {

	@Rule
	public GlkTestData tmp = new GlkTestData();

	@Test
	public void writesChartPngAndImageMapUnderTheWebRoot() throws Exception {
		CtmTestDatabase.fillFluExample();
		// Avian A and Swine A both end at 2, as Human A does
		CtmTestDatabase db = CtmTestDatabase.open();
		// These samples get no CTM history, only attributes, so they contribute to the chart
		// through their host and Submission values alone.
		db.sample(203, 210, "32003", "H1N1", "SWI");
		db.sample(204, 210, "32004", "H5N1", "FLU");
		db.sample(205, 210, "32005", "H5N1", "FLU");
		db.attributes(203, "host", "Swine", "type", "A", "Submission", "2011-06-01");
		db.attributes(204, "host", "Avian", "type", "A", "Submission", "2011-02-01");
		db.attributes(205, "host", "Avian", "type", "A", "Submission", "2011-03-01");
		db.close();
		File web = tmp.newFolder("web");

		// Arguments are the web root with a trailing slash, the image folder and file, then the
		// include folder and map file; each output lands at root plus folder plus file.
		FluPublishededSamplesGraph.main(new String[] { web.getPath() + "/", "imgs/", "published.png", "inc/", "published.map" });

		BufferedImage png = ImageIO.read(new File(web, "imgs/published.png"));
		assertEquals(520, png.getWidth());
		assertEquals(400, png.getHeight());
		String map = new String(Files.readAllBytes(new File(web, "inc/published.map").toPath()));
		assertTrue(map, map.startsWith("<map id=\"chart\" name=\"chart\">"));
		assertTrue(map, map.contains("<area shape=\"poly\""));
		// one link per point: Human A, Swine A and Avian A each have two dates and today
		assertEquals(9, map.split("infl_a_virus").length - 1);
		assertTrue(map, map.trim().endsWith("</map>\n<img src=\"imgs/published.png\" usemap=\"#chart\">"));
	}
}
