/*
 * Sets up sample 31001 with blinded_number BN1 and species_code DUCK_1. It writes three ace files
 * into the edit_dir that the tool locates under root_dir from project, collection and sample, then
 * runs it on a one-line tuple file. The expected fasta holds only contig c1 of
 * giv_DUCK_31001_A.ace.2, with gaps removed and wrapped at 60 characters.
 */
package org.veltelix.glk.elvira.nextgen;

import static org.junit.Assert.assertEquals;
import static org.veltelix.jillion.assembly.ace.SampleAce.bases;
import static org.veltelix.jillion.assembly.ace.SampleAce.contig;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.veltelix.glk.GlkTestData;

/**
 * Writes the submission fasta of one sample from its latest ace and its stand-in GLK attributes.
 */
public class CreateFastaSubmissionTest {

	@Rule
	public GlkTestData tmp = new GlkTestData();

	@Test
	public void writesUngappedContigsOfAtLeast200BasesOfTheLatestAce() throws Exception {
		// Both attributes land on extent 3 and appear in the fasta header after the contig id.
		GlkTestData.fill("giv", "INSERT INTO Extent (Extent_id, ref_id, Extent_Type_id)"
				+ " SELECT 3, '31001', Extent_Type_id FROM Extent_Type WHERE type = 'SAMPLE'",
				"INSERT INTO ExtentAttribute (Extent_id, ExtentAttributeType_id, value) SELECT 3, a.ExtentAttributeType_id, v.val"
						+ " FROM ExtentAttributeType a, (VALUES ('blinded_number', 'BN1'), ('species_code', 'DUCK_1')) v(name, val)"
						+ " WHERE a.type = v.name");
		// The path follows root, project giv, collection DUCK and sample 31001_A, then fixed
		// subfolders.
		File editDir = new File(tmp.getRoot(), "root/giv/DUCK/31001_A/mapping/consed_with_sanger/edit_dir");
		editDir.mkdirs();
		// 201 characters with one '*' pad; without the pad, 200 bases remain, exactly the minimum
		// length.
		String gapped = bases(100) + "*" + bases(100);
		// c2 has 199 bases, one under 200, so it is left out.
		Files.write(new File(editDir, "giv_DUCK_31001_A.ace.2").toPath(),
				("AS 2 0\n\n" + contig("c1", gapped) + contig("c2", bases(199))).getBytes());
		// An empty ace with a lower suffix. It contributes nothing, and the expected output
		// matches ace.2.
		Files.write(new File(editDir, "giv_DUCK_31001_A.ace.1").toPath(), "AS 1 0\n\n".getBytes());
		// Its suffix 3 is the highest, but its name differs, and the output still comes only from
		// giv_DUCK_31001_A.ace.2.
		Files.write(new File(editDir, "cas2consed.ace.3").toPath(), "AS 1 0\n\n".getBytes());
		File tuples = tmp.newFile("tuples");
		Files.write(tuples.toPath(), "giv,DUCK,31001_A\n".getBytes());
		File fasta = new File(tmp.getRoot(), "out.fasta");

		CreateFastaSubmission.main(new String[] { "-in", tuples.getPath(), "-o", fasta.getPath(),
				"-root_dir", new File(tmp.getRoot(), "root").getPath() });

		String expected = bases(100) + bases(100);
		// 200 bases wrapped as 60, 60, 60 and 20. The header uses 31001, not the tuple's 31001_A.
		assertEquals(">31001-c1 BN1 DUCK_1\n" + expected.substring(0, 60) + "\n" + expected.substring(60, 120) + "\n"
				+ expected.substring(120, 180) + "\n" + expected.substring(180) + "\n",
				new String(Files.readAllBytes(fasta.toPath())));
	}
}
