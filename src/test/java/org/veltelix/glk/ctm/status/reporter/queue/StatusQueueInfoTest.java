package org.veltelix.glk.ctm.status.reporter.queue;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.veltelix.glk.ctm.CtmTestDatabase;

public class StatusQueueInfoTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void forgetDatabaseFolder() {
		System.clearProperty("glk.db.dir");
	}

	private static String run(String... args) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			StatusQueueInfo.main(args);
		} finally {
			System.setOut(stdout);
		}
		return out.toString().replace("\r", "");
	}

	@Test
	public void listsTheQueueOldestFirstAsCsvAndAsTable() throws Exception {
		CtmTestDatabase.fillFluExample(tmp.newFolder("db"));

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
