/*
 * Fills the giv catalog with the example flu data, runs CreateClosureRedoPlate's command line
 * against it and compares the written CSV line by line: only the two assigned closure tasks
 * appear, filling redo plate 7 wells A01 and A02 in that order.
 */
package org.veltelix.glk.ctm;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.veltelix.glk.GlkTestData;

public class CreateClosureRedoPlateTest {

	@Rule
	public GlkTestData tmp = new GlkTestData();

	@Test
	public void writesAssignedClosureTasksIntoRedoPlateWells() throws Exception {
		CtmTestDatabase.fillFluExample();
		File pass = tmp.passFile();
		File out = new File(tmp.getRoot(), "redo.csv");

		// -p takes the rule's password file, -r gives the plate number that starts every output
		// row, and -o puts the CSV under the rule's temporary folder.
		CreateClosureRedoPlate.main(new String[] { "-D", "giv", "-U", "glk", "-p", pass.getPath(), "-r", "7", "-o", out.getPath() });

		// completed tasks are left out; source plate and well come from the task description
		assertEquals(Arrays.asList(
				"redo plate 7,1,31002,ABCDP01T05A03NPF,A/Lima/2/2011,H1N1,T05,A03,A01",
				"redo plate 7,2,32002,ABCDP04T07H12NPR,A/Quito/5/2011,H5N1,T07,H12,A02"),
				Files.readAllLines(out.toPath()));
	}
}
