/*
 * Runs the comparison program end to end against fixed absolute folders. The test seeds catalog
 * cdtest with a collection, a lot and two samples whose blinded numbers name their fasta files. It
 * writes the same two-contig ace for each sample and packs a draft tarball in which only BN1
 * carries both contig sequences. It then checks the printed matches, the mismatch log and the
 * copies made for the mismatching sample. The after-method deletes every folder and log the
 * program touched, since none of them lies in the rule's temporary space.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.veltelix.jillion.assembly.ace.SampleAce.bases;
import static org.veltelix.jillion.assembly.ace.SampleAce.contig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.veltelix.glk.GlkTestData;
import org.veltelix.jillion.core.io.IOUtil;

/**
 * Compares a draft submission tarball of project cdtest (under the fixed submission root) with
 * the samples' latest aces (under the fixed sample data root).
 */
public class CompareDraftSubmissionsToAcesTest {

	@Rule
	public GlkTestData tmp = new GlkTestData();

	private static final File SUBMISSION = new File("/usr/local/projects/VHTNGS/submission/cdtest");
	private static final File SAMPLES = new File("/usr/local/projects/VHTNGS/sample_data_new/cdtest");
	private static final File OUTPUT = new File("/usr/local/scratch/someuser/draft_submission_validation_comparisons/cdtest");
	/**
	 * Relative name, so the log lands in the working directory, where cleanUp deletes it.
	 */
	private static final String LOG = "draft_extra_line_in_fasta_comparaison.20120423.out";

	@After
	public void cleanUp() throws IOException {
		for (File dir : new File[] { SUBMISSION, SAMPLES, OUTPUT }) {
			IOUtil.recursiveDelete(dir);
		}
		new File(LOG).delete();
		new File(LOG + ".mismatches").delete();
	}

	private static void tarEntry(TarArchiveOutputStream tar, String name, String text) throws IOException {
		TarArchiveEntry entry = new TarArchiveEntry(name);
		// The size must be set before putArchiveEntry. text.length() equals the byte count here
		// only because the fasta text is ASCII.
		entry.setSize(text.length());
		tar.putArchiveEntry(entry);
		tar.write(text.getBytes());
		tar.closeArchiveEntry();
	}

	@Test
	public void copiesTheSubmissionWhoseContigLengthsDifferFromTheAce() throws Exception {
		// The VALUES rows are joined to Extent_Type by type name, so the type ids need not be
		// known. The blinded_number attributes tie sample 31001 to BN1 and 31004 to BN4.
		GlkTestData.fill("cdtest", "INSERT INTO Extent (Extent_id, parent_id, ref_id, Extent_Type_id)"
				+ " SELECT v.id, v.parent, v.ref, t.Extent_Type_id FROM Extent_Type t, (VALUES (1, NULL, 'COLL', 'COLLECTION'),"
				+ " (2, 1, 'COLL_LOT', 'LOT'), (3, 2, '31001', 'SAMPLE'), (4, 2, '31004', 'SAMPLE')) v(id, parent, ref, type)"
				+ " WHERE t.type = v.type",
				"INSERT INTO ExtentAttribute (Extent_id, ExtentAttributeType_id, value) SELECT v.id, a.ExtentAttributeType_id, v.val"
						+ " FROM ExtentAttributeType a, (VALUES (3, 'BN1'), (4, 'BN4')) v(id, val) WHERE a.type = 'blinded_number'");
		String shortContig = bases(150);
		String longContig = bases(240);
		for (String sample : new String[] { "31001", "31004" }) {
			File editDir = new File(SAMPLES, "COLL/" + sample + "/mapping/consed_with_sanger/edit_dir");
			editDir.mkdirs();
			// Both aces hold c1 with the 150-base sequence and c2 with the 240-base sequence.
			Files.write(new File(editDir, "cdtest_COLL_" + sample + ".ace.1").toPath(),
					("AS 2 0\n\n" + contig("c1", shortContig) + contig("c2", longContig)).getBytes());
		}
		new File(SUBMISSION, "COLL").mkdirs();
		TarArchiveOutputStream tar = new TarArchiveOutputStream(new GZIPOutputStream(
				new FileOutputStream(new File(SUBMISSION, "COLL/COLL_DRAFT.tar.gz"))));
		// BN1 lists the contigs in the opposite order to the ace and still matches, so the
		// comparison does not depend on order.
		tarEntry(tar, "BN1.fsa", ">BN1_1\n" + longContig + "\n>BN1_2\n" + shortContig + "\n");
		// BN4 lacks the 150-base contig, which makes 31004 the mismatch.
		tarEntry(tar, "BN4.fsa", ">BN4_1\n" + longContig + "\n");
		tar.close();

		String printed = GlkTestData.stdout(() -> CompareDraftSubmissionsToAces.main(new String[0]));

		assertTrue(printed, printed.contains("cdtest,COLL,31001 matches\n"));
		assertFalse(printed, printed.contains("31004"));
		assertEquals("cdtest,COLL,31004 does not match\n",
				new String(Files.readAllBytes(new File(LOG + ".mismatches").toPath())));
		assertEquals(">BN4_1\n" + longContig + "\n",
				new String(Files.readAllBytes(new File(OUTPUT, "COLL/BN4.fsa").toPath())));
		// The ace copy's name is the fasta name with the ace file name appended directly.
		assertTrue(new File(OUTPUT, "COLL/BN4.fsacdtest_COLL_31004.ace.1").exists());
		// A matching submission is not copied.
		assertFalse(new File(OUTPUT, "COLL/BN1.fsa").exists());
	}
}
