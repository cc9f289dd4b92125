/*
 * Starts an SMTP server on a free loopback port, points mail.smtp.port at it and runs the external
 * report, which must send exactly one message. Its body part 1 carries the workbook, and the sheet
 * named after the catalog is read back to check the collection order and the Received and TOTAL
 * figures.
 */
package org.veltelix.glk.ctm.status;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.veltelix.glk.GlkTestData;
import org.veltelix.glk.ctm.CtmTestDatabase;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Runs ExternalFluStatusReport on the example database with an SMTP server (GreenMail) on
 * loopback and reads the mailed workbook.
 */
public class ExternalFluStatusReportTest {

	@Rule
	public GlkTestData tmp = new GlkTestData();

	@After
	public void forget() {
		// The port is a JVM-wide system property; clearing it stops later tests from sending to a
		// server that has already stopped.
		System.clearProperty("mail.smtp.port");
	}

	@Test
	public void mailsWorkbookWhoseTotalReceivedCountsOnHoldSamples() throws Exception {
		CtmTestDatabase.fillFluExample();
		File pass = tmp.passFile();
		// Port 0 lets the server take any free port, which is read back through
		// getSmtp().getPort().
		GreenMail mailServer = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mailServer.start();
		try {
			System.setProperty("mail.smtp.port", Integer.toString(mailServer.getSmtp().getPort()));
			ExternalFluStatusReport.main(new String[] { "-D", "giv", "-U", "glk", "-p", pass.getPath(),
					"-to", "team@lab.example", "-from", "reports@lab.example", "-s", "flu weekly", "-m", "attached",
					"-n", "flu.xls" });

			MimeMessage[] received = mailServer.getReceivedMessages();
			assertEquals(1, received.length);
			MimeMultipart parts = (MimeMultipart) received[0].getContent();
			// Body part 1 is the attachment, named by the -n argument.
			assertEquals("flu.xls", parts.getBodyPart(1).getFileName());
			HSSFSheet sheet = new HSSFWorkbook(parts.getBodyPart(1).getInputStream()).getSheet("giv");
			// ongoing DEF first; completed ABC after two blank rows: Received 3 counts 31003 on hold
			assertEquals("Beta Lab (DEF)", sheet.getRow(1).getCell(0).getStringCellValue());
			assertEquals("Alpha Lab (ABC)", sheet.getRow(6).getCell(0).getStringCellValue());
			// Column 4 of ABC's row is Received; all three ABC samples count, including 31003,
			// which is on hold.
			assertEquals(3, (int) sheet.getRow(6).getCell(4).getNumericCellValue());
			assertEquals("TOTAL", sheet.getRow(7).getCell(0).getStringCellValue());
			assertEquals(3, (int) sheet.getRow(7).getCell(4).getNumericCellValue());
			assertEquals(2, (int) sheet.getRow(7).getCell(8).getNumericCellValue());
		} finally {
			// Stopped in finally, so the server shuts down even when an assertion fails.
			mailServer.stop();
		}
	}
}
