/*
 * Inserts collection FLU1 with samples S1 and S2, lists both in a tuple file, starts a GreenMail
 * SMTP server on loopback and runs RequestTaxonIds.main. It then inspects the single message the
 * server received. The port property is cleared and the server stopped in finally.
 */
package org.veltelix.glk.elvira.flu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

import javax.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;
import org.veltelix.glk.GlkTestData;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Runs RequestTaxonIds on a stand-in database with an SMTP server (GreenMail) on loopback: the
 * sample without a taxon id is mailed, the one that has it is left out.
 */
public class RequestTaxonIdsTest {

	@Rule
	public GlkTestData tmp = new GlkTestData();

	@Test
	public void mailsSamplesThatNeedTaxonIds() throws Exception {
		// Samples 101 and 102 carry the same kinds of attributes, except that only 102 has
		// taxon_id 999. So only 101, blinded number B101, should be requested.
		GlkTestData.fill("giv", "INSERT INTO Extent (Extent_id, parent_id, ref_id, Extent_Type_id) "
				+ "SELECT 100, NULL, 'FLU1', Extent_Type_id FROM Extent_Type WHERE type = 'COLLECTION'",
				"INSERT INTO Extent (Extent_id, parent_id, ref_id, Extent_Type_id) "
						+ "SELECT v.id, 100, v.ref, t.Extent_Type_id FROM Extent_Type t, (VALUES (101, 'S1'), (102, 'S2')) v(id, ref) "
						+ "WHERE t.type = 'SAMPLE'",
				"INSERT INTO ExtentAttribute (Extent_id, ExtentAttributeType_id, value) "
						+ "SELECT v.id, a.ExtentAttributeType_id, v.val FROM ExtentAttributeType a, (VALUES "
						+ "(101, 'blinded_number', 'B101'), (101, 'species_code', 'FLU'), (101, 'type', 'A'), (101, 'subtype', 'H1N1'), "
						+ "(102, 'blinded_number', 'B102'), (102, 'species_code', 'FLU'), (102, 'type', 'A'), (102, 'subtype', 'H3N2'), "
						+ "(102, 'taxon_id', '999')) v(id, name, val) WHERE a.type = v.name");

		File tuples = tmp.newFile("tuples.txt");
		Writer writer = new FileWriter(tuples);
		// One line per sample: project, collection reference, sample reference.
		writer.write("giv,FLU1,S1\ngiv,FLU1,S2\n");
		writer.close();

		GreenMail mailServer = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mailServer.start();
		try {
			// Points the program at GreenMail's dynamically chosen port through the mail.smtp.port
			// system property.
			System.setProperty("mail.smtp.port", Integer.toString(mailServer.getSmtp().getPort()));
			RequestTaxonIds.main(new String[] { "-t", tuples.getPath(), "-to", "curator@lab.example", "-s", "taxon ids" });

			MimeMessage[] received = mailServer.getReceivedMessages();
			assertEquals(1, received.length);
			assertEquals("taxon ids", received[0].getSubject());
			// The sender is not passed on the command line, so this address comes from the program
			// itself.
			assertEquals("no-reply@mailer.example", received[0].getFrom()[0].toString());
			String body = GreenMailUtil.getBody(received[0]);
			assertTrue(body, body.contains("[Project: giv]"));
			// Blinded number and species code are joined with a colon.
			assertTrue(body, body.contains("B101:FLU"));
			assertFalse(body, body.contains("B102"));
		} finally {
			System.clearProperty("mail.smtp.port");
			mailServer.stop();
		}
	}
}
