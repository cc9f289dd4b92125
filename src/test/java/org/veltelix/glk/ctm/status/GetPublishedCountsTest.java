package org.veltelix.glk.ctm.status;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.veltelix.glk.ctm.CtmTestDatabase;

public class GetPublishedCountsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void forgetDatabaseFolder() {
		System.clearProperty("glk.db.dir");
	}

	private String count(File pass, String... filters) throws Exception {
		String[] args = new String[6 + filters.length];
		System.arraycopy(new String[] { "-D", "giv", "-U", "glk", "-p", pass.getPath() }, 0, args, 0, 6);
		System.arraycopy(filters, 0, args, 6, filters.length);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			GetPublishedCounts.main(args);
		} finally {
			System.setOut(stdout);
		}
		return out.toString().replace("\r", "");
	}

	@Test
	public void countsPublishedSamplesThatPassFundingHostAndDateFilters() throws Exception {
		CtmTestDatabase.fillFluExample(tmp.newFolder("db"));
		File pass = tmp.newFile("pass");
		Files.write(pass.toPath(), "secret\n".getBytes());

		// 33001 is in a deprecated collection
		assertEquals("giv\t2\nTOTAL\t2\n", count(pass));
		assertEquals("giv\t1\nTOTAL\t1\n", count(pass, "-f", "CEIRS"));
		assertEquals("giv\t1\nTOTAL\t1\n", count(pass, "-H", "Human"));
		// published 2011-04-12 and 2011-05-01
		assertEquals("giv\t1\nTOTAL\t1\n", count(pass, "-from", "2011-04-20"));
	}
}
