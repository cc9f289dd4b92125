package org.veltelix.glk.ctm.status;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.veltelix.glk.ctm.CtmTestDatabase;

public class AvgTimeOfPublishedSamplesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void forgetDatabaseFolder() {
		System.clearProperty("glk.db.dir");
	}

	@Test
	public void measuresAssemblyToValidationSplitByClosureTasks() throws Exception {
		CtmTestDatabase.fillFluExample(tmp.newFolder("db"));
		File pass = tmp.newFile("pass");
		Files.write(pass.toPath(), "secret\n".getBytes());

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			AvgTimeOfPublishedSamples.main(new String[] { "-D", "giv", "-U", "glk", "-p", pass.getPath() });
		} finally {
			System.setOut(stdout);
		}
		String printed = out.toString().replace("\r", "");
		// 32001: 72 hours, no tasks; 31001: 48 hours, one closure task
		assertTrue(printed, printed.startsWith("# of samples = 2\n"
				+ "# of samples that did not need Closure Tasks= 1\t (50.00 %)\n"
				+ "\t min time = 72 hours\n"));
		assertTrue(printed, printed.contains("# of samples that needed Closure Tasks= 1\t (50.00 %)\n"
				+ "\t min time = 48 hours\n"));
		assertTrue(printed, printed.endsWith("\t max # of tasks= 1\n"));
	}
}
