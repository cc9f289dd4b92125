/*
 * Fills catalog giv with collection ECC, one lot and samples 1001 and 1002. It gives the
 * collection a review address attribute, writes an ace for 1001 under the fixed next-gen root and
 * a database assembly for 1002, then runs EmailCollaboratorsConsensus against a local GreenMail
 * SMTP server and inspects the single mail it sends. The mail's text part lists one row per
 * sample, and its attachment holds the consensus FASTA.
 */
package org.veltelix.elvira.viral.nextgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.mail.Message.RecipientType;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.veltelix.glk.GlkTestData;
import org.veltelix.glk.elvira.nextgen.NextGenUtil;
import org.veltelix.jillion.core.io.IOUtil;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Runs EmailCollaboratorsConsensus on a stand-in database with an SMTP server (GreenMail) on
 * loopback: sample 1001's consensus comes from its latest ace under the fixed next-gen root, sample
 * 1002 (no ace) from its project-database assembly; both go in one mail to the collection's
 * review addresses with the cc list.
 */
public class EmailCollaboratorsConsensusTest {

	/**
	 * This lies outside the temporary folder, so forget deletes it after the test.
	 */
	private static final File COLLECTION_DIR = new File(NextGenUtil.DEFAULT_FILE_ROOT, "giv/ECC");

	@Rule
	public GlkTestData tmp = new GlkTestData();

	@After
	public void forget() throws Exception {
		// Clears the port so that later code in the same JVM is not sent to this test's stopped
		// server.
		System.clearProperty("mail.smtp.port");
		IOUtil.recursiveDelete(COLLECTION_DIR);
	}

	@Test
	public void mailsTheConsensusOfEachSampleFromAceOrDatabase() throws Exception {
		GlkTestData.fill("giv", "INSERT INTO Extent (Extent_id, parent_id, ref_id, Extent_Type_id)"
				+ " SELECT v.id, v.parent, v.ref, t.Extent_Type_id FROM Extent_Type t, (VALUES (100, NULL, 'ECC', 'COLLECTION'),"
				+ " (110, 100, 'ECC-1', 'LOT'), (1001, 110, '1001', 'SAMPLE'), (1002, 110, '1002', 'SAMPLE')) v(id, parent, ref, type)"
				+ " WHERE t.type = v.type",
				"INSERT INTO ExtentAttribute (Extent_id, ExtentAttributeType_id, value) SELECT v.id, a.ExtentAttributeType_id, v.val"
						+ " FROM ExtentAttributeType a, (VALUES (100, 'collection_review_email', 'pi@lab.example, lab@lab.example'),"
						+ " (1001, 'blinded_number', 'B1001'), (1001, 'species_code', 'FLU'), (1001, 'subtype', 'H1N1'),"
						+ " (1002, 'blinded_number', 'B1002'), (1002, 'species_code', 'FLU'), (1002, 'subtype', 'H3N2')) v(id, name, val)"
						+ " WHERE a.type = v.name",
				"INSERT INTO assembly (asmbl_id, bac_id, lsequence, com_name, comment) VALUES (7, 1002, 'ACGT**TTGCA', 'HA', '1002_HA')");
		File editDir = new File(COLLECTION_DIR, "1001/mapping/consed_with_sanger/edit_dir");
		editDir.mkdirs();
		// The ace consensus has one pad; the expected FASTA drops it (ACGTACGTACG).
		Files.write(new File(editDir, "giv_ECC_1001.ace.1").toPath(), ("AS 1 1\n\nCO HA_1_12 12 1 0 U\nACGTAC*GTACG\n\n"
				+ "BQ\n30 30 30 30 30 30 30 30 30 30 30\n\nAF r1 U 1\n\nRD r1 12 0 0\nACGTACAGTACG\n\nQA 1 12 1 12\n"
				+ "DS CHROMAT_FILE: r1 PHD_FILE: r1.phd.1 TIME: Thu Mar 18 15:59:45 1999\n\n").getBytes());
		File tuples = tmp.newFile("tuples.txt");
		Files.write(tuples.toPath(), "giv,ECC,1001\ngiv,ECC,1002\n".getBytes());

		// Port 0 lets the system pick a free port, which is read back below.
		GreenMail mailServer = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mailServer.start();
		try {
			System.setProperty("mail.smtp.port", Integer.toString(mailServer.getSmtp().getPort()));
			EmailCollaboratorsConsensus.main(new String[] { "-tuple", tuples.getPath(), "-send_to_collaborator",
					"-cc", "boss@lab.example" });

			MimeMessage[] received = mailServer.getReceivedMessages();
			// GreenMail keeps one copy per recipient
			assertEquals(3, received.length);
			MimeMessage mail = received[0];
			assertEquals("Viral Sample Sequences", mail.getSubject());
			// The collection's comma-separated review attribute becomes two TO recipients.
			assertEquals("[pi@lab.example, lab@lab.example]", Arrays.toString(mail.getRecipients(RecipientType.TO)));
			assertEquals("[boss@lab.example]", Arrays.toString(mail.getRecipients(RecipientType.CC)));
			MimeMultipart parts = (MimeMultipart) mail.getContent();
			String body = GreenMailUtil.getBody(parts.getBodyPart(0)).replace("\r", "");
			// Each body row gives sample, blinded number, subtype and species code, tab-separated.
			assertTrue(body, body.contains("1001\tB1001\tH1N1\tFLU"));
			assertTrue(body, body.contains("1002\tB1002\tH3N2\tFLU"));
			// The attachment is named after the collection ref.
			assertEquals("ECC.fasta.txt", parts.getBodyPart(1).getFileName());
			// The ace sample's header uses its contig name; the database sample's header uses
			// com_name and asmbl_id (HA, 7). Both end with the species code.
			assertEquals(">1001_HA_1_12 FLU\nACGTACGTACG\n>1002_HA_7 FLU\nACGTTTGCA",
					GreenMailUtil.getBody(parts.getBodyPart(1)).replace("\r", ""));
		} finally {
			mailServer.stop();
		}
	}
}
