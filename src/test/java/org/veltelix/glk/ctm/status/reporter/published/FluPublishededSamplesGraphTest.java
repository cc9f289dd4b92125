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
		File web = tmp.newFolder("web");

		FluPublishededSamplesGraph.main(new String[] { web.getPath() + "/", "imgs/", "published.png", "inc/", "published.map" });

		BufferedImage png = ImageIO.read(new File(web, "imgs/published.png"));
		assertEquals(520, png.getWidth());
		assertEquals(400, png.getHeight());
		String map = new String(Files.readAllBytes(new File(web, "inc/published.map").toPath()));
		assertTrue(map, map.startsWith("<map id=\"chart\" name=\"chart\">"));
		assertTrue(map, map.contains("<area shape=\"poly\""));
		assertTrue(map, map.trim().endsWith("</map>\n<img src=\"imgs/published.png\" usemap=\"#chart\">"));
	}
}
