/*
 * Writes a study file, feeds the importer's four prompts from a replaced System.in, then exports
 * plate T23 from a new session and checks the study that comes back.
 */
package org.veltelix.glk.tools;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.veltelix.glk.GlkTestData;
import org.veltelix.glk.helpers.HibernateGLKHelper;
import org.veltelix.glk.session.SessionManager;

/**
 * Imports a study file into a stand-in catalog, answering the prompts on standard input, and reads
 * the plate back as a study with PlateToStudyExporter.
 */
public class StudyToPlateImporterTest {

	@Rule
	public GlkTestData tmp = new GlkTestData();

	@Test
	public void importedPlateExportsAsTheSameStudy() throws Exception {
		File study = tmp.newFile("t23.study");
		Files.write(study.toPath(), ("PRIMER(HA_F1,10,F,GGCAAAATAG)\nPRIMER(HA_R1,700,R,TTCATTCAAA)\n"
				+ "CLONESYS(CS1,HA_F1,HA_R1)\nAMPLICON(AMP1,HA,691,CS1,N)\n"
				+ "RULE(tag,xT23A01GCA,AMP1,F)\nRULE(tag,xT23A01GCA,AMP1,R)\nRULE(tag,xT23B01,NULL,F)\n"
				+ "RULE(tag,xT23C01[N]?,AMP1,F)\n").getBytes());
		InputStream stdin = System.in;
		// The answers are consumed in this order, one per line.
		System.setIn(new ByteArrayInputStream("SYBIL\nflim\nglk\nsecret\n".getBytes()));
		try {
			StudyToPlateImporter.main(new String[] { study.getPath() });
		} finally {
			// System.in is restored even when the import fails, so later tests read the real
			// input.
			System.setIn(stdin);
		}

		HibernateGLKHelper helper = new HibernateGLKHelper(SessionManager.newSession());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new PlateToStudyExporter(helper.getPlate("T23"), helper).export(new PrintStream(out));
		helper.close();
		String exported = out.toString();
		assertTrue(exported, exported.contains("PRIMER(HA_F1,10,F,GGCAAAATAG)\n"));
		// The amplicon comes back named CS1, its cloning system, not AMP1.
		assertTrue(exported, exported.contains("AMPLICON(CS1,HA,691,CS1,N)\n"));
		// Tag xT23A01GCA becomes well T23A01, and its F and R rules come back as one rule with A.
		assertTrue(exported, exported.contains("RULE(tag,T23A01,CS1,A)\nRULE(tag,T23B01,NULL,A)\n"));
		// The [N]? suffix and the leading x are dropped, leaving T23C01.
		assertTrue(exported, exported.contains("RULE(tag,T23C01,CS1,A)\n"));
	}
}
