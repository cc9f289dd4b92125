/*
 * Fills two catalogs, giv and giv2, each with a collection, a lot and two samples, plus a
 * track..library table mapping bac ids to databases. It then runs CreateTupleFile2 with either bac
 * ids or blinded numbers as input and reads back the tuple file it writes. Output rows give the
 * database, the collection ref and the sample ref, with the blinded number first when that option
 * is used.
 */
package org.veltelix.elvira.viral;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.veltelix.glk.GlkTestData;

/**
 * Writes tuple files from bac ids (looked up in track..library) and from blinded numbers, on
 * stand-in catalogs giv and giv2.
 */
public class CreateTupleFile2Test {

	@Rule
	public GlkTestData tmp = new GlkTestData();

	@Before
	public void fillDatabase() throws Exception {
		// The plain %s markers take the arguments in order, while %1$s reuses the first one. With
		// DUCK, 31001, 31003 this gives collection DUCK, lot DUCK_LOT and samples 31001 and 31003.
		String samples = "INSERT INTO Extent (Extent_id, parent_id, ref_id, Extent_Type_id)"
				+ " SELECT v.id, v.parent, v.ref, t.Extent_Type_id FROM Extent_Type t, (VALUES (1, NULL, '%s', 'COLLECTION'),"
				+ " (2, 1, '%1$s_LOT', 'LOT'), (3, 2, '%s', 'SAMPLE'), (4, 2, '%s', 'SAMPLE')) v(id, parent, ref, type)"
				+ " WHERE t.type = v.type";
		// %s receives the VALUES rows; each row's name is matched against an attribute type.
		String blinded = "INSERT INTO ExtentAttribute (Extent_id, ExtentAttributeType_id, value)"
				+ " SELECT v.id, a.ExtentAttributeType_id, v.val FROM ExtentAttributeType a, (VALUES %s) v(id, name, val)"
				+ " WHERE a.type = v.name";
		GlkTestData.fill("giv", String.format(samples, "DUCK", "31001", "31003"),
				// BN2 is on a deprecated sample in giv and a live one in giv2
				String.format(blinded, "(3, 'blinded_number', 'BN1'), (4, 'blinded_number', 'BN2'), (4, 'deprecated', 'true')"),
				"INSERT INTO track..library (lib_id, bac_id, db) VALUES (1, 31001, 'giv'), (2, 31002, 'giv2')");
		GlkTestData.fill("giv2", String.format(samples, "SWINE", "31002", "31005"),
				String.format(blinded, "(3, 'blinded_number', 'BN2')"));
	}

	/**
	 * Writes the ids one per line, runs the program with its output going to a directory that does
	 * not exist yet, and returns the written lines. Stdout is captured so that it is not printed.
	 */
	private List<String> run(String option, String... ids) throws Exception {
		File input = tmp.newFile();
		Files.write(input.toPath(), Arrays.asList(ids));
		File output = new File(tmp.getRoot(), "out/tuples");
		GlkTestData.stdout(() -> CreateTupleFile2.main(new String[] { option, input.getPath(), "-o", output.getPath() }));
		return Files.readAllLines(output.toPath());
	}

	@Test
	public void bacIdsBecomeTuplesOfTheDatabaseTrackNames() throws Exception {
		assertEquals(new HashSet<String>(Arrays.asList("giv,DUCK,31001", "giv2,SWINE,31002")),
				new HashSet<String>(run("-b", "31001", "", "31002")));
	}

	@Test
	public void blindedNumbersAreFoundOnLiveSamplesInAnyDatabase() throws Exception {
		// Rows follow the input order. BN2 resolves to giv2 because its giv sample is deprecated,
		// and the unknown BN9 produces no row.
		assertEquals(Arrays.asList("BN2,giv2,SWINE,31002", "BN1,giv,DUCK,31001"), run("-blinded_numbers", "BN2", "BN1", "BN9"));
	}
}
