/*
 * Inserts one sample with a country attribute, starts an in-process Apache FtpServer with one
 * writable user, and runs the report's main against that server, directory and a password file. It
 * then checks the files that arrived in the user's reports folder. The server is stopped in
 * finally, so a failing assertion does not leave the listener running.
 */
package org.veltelix.glk.elvira;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.junit.Rule;
import org.junit.Test;
import org.veltelix.glk.GlkTestData;

/**
 * Runs FTPElviraSampleSummaryReport on a stand-in database and uploads to an FTP server (Apache
 * FtpServer) on loopback: both files arrive under the fixed and the dated name.
 */
public class FTPElviraSampleSummaryReportTest {

	@Rule
	public GlkTestData tmp = new GlkTestData();

	@Test
	public void uploadsSummaryFiles() throws Exception {
		// Sample S1 (id 101) gets the country value Peru. Country is the only attribute requested
		// with -attributes, so that value should reach the CSV.
		GlkTestData.fill("giv", "INSERT INTO Extent (Extent_id, parent_id, ref_id, Extent_Type_id) "
				+ "SELECT 101, NULL, 'S1', Extent_Type_id FROM Extent_Type WHERE type = 'SAMPLE'",
				"INSERT INTO ExtentAttribute (Extent_id, ExtentAttributeType_id, value) "
						+ "SELECT 101, ExtentAttributeType_id, 'Peru' FROM ExtentAttributeType WHERE type = 'country'");

		File home = tmp.newFolder("ftp");
		new File(home, "reports").mkdir();
		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Port 0 lets the operating system pick a free port. The port actually bound is read back
		// from the listener after start.
		listener.setPort(0);
		serverFactory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("uploader");
		user.setPassword("secret");
		user.setHomeDirectory(home.getPath());
		// Without WritePermission the user could log in but not store the uploaded files.
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		serverFactory.getUserManager().save(user);
		FtpServer server = serverFactory.createServer();
		server.start();
		try {
			int port = ((DefaultFtpServer) server).getListener("default").getPort();
			File passfile = tmp.newFile("ftp.pass");
			Writer writer = new FileWriter(passfile);
			// User name on the first line and password on the second, matching the user saved with
			// the server above.
			writer.write("uploader\nsecret\n");
			writer.close();

			FTPElviraSampleSummaryReport.main(new String[] { "-filePrefix", "flu", "-ftpServer", "127.0.0.1:" + port,
					"-ftpDir", "reports", "-ftpPassfile", passfile.getPath(), "-attributes", "country",
					"-S", "SYBIL", "-D", "giv" });

			// The dated file names are built from the current date in yyyy-MM-dd form.
			String date = DateTimeFormat.forPattern("yyyy-MM-dd").print(new DateTime());
			File reports = new File(home, "reports");
			// Each of the four files must exist and be non-empty. File.length() returns 0 for a
			// missing file, so one check covers both cases.
			for (String name : Arrays.asList("flu.csv", "flu.xls", "flu." + date + ".csv", "flu." + date + ".xls")) {
				assertTrue(name, new File(reports, name).length() > 0);
			}
			String csv = new String(Files.readAllBytes(new File(reports, "flu.csv").toPath()), StandardCharsets.UTF_8);
			assertTrue(csv, csv.contains("Peru"));
		} finally {
			server.stop();
		}
	}
}
