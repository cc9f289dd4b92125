/*
 * Builds plate T59 with three wells, each missing something different, then runs the program and
 * checks its standard-error report. Well A01 uses PB2_1, whose forward trim sequence has a
 * seq_code and whose reverse one has none. A02 uses PB2_2, which has no trim sequences, and A03
 * has no cloning system.
 */
import static org.junit.Assert.assertTrue;


import org.junit.Rule;
import org.junit.Test;
import org.veltelix.glk.GlkTestData;

/**
 * Reports the wells and trim sequences of plate T59 in the stand-in catalog giv2 that lack data.
 */
public class FindTrimSequencesWithMissingDataTest {

	@Rule
	public GlkTestData tmp = new GlkTestData();

	@Test
	public void reportsMissingCloningSystemTrimSequencesAndSeqCode() throws Exception {
		// Row 0 with columns 0, 1 and 2 appears in the report as A01, A02 and A03.
		GlkTestData.fill("giv2", "INSERT INTO Plate (Plate_id, name) VALUES (400, 'T59')",
				"INSERT INTO CloningSystem (CloningSystem_id, name) VALUES (410, 'PB2_1'), (411, 'PB2_2')",
				"INSERT INTO TrimSequence (TrimSequence_id, name, direction, sequence) VALUES"
						+ " (420, 'PB2_1F', 'F', 'AGCGAAAGCAGGTC'), (421, 'PB2_1R', 'R', 'AGTAGAAACAAGGTCG')",
				"INSERT INTO CloningSystemTrimSequence (CloningSystem_id, TrimSequence_id) VALUES (410, 420), (410, 421)",
				"INSERT INTO TrimSequenceAttribute (TrimSequence_id, TrimSequenceAttributeType_id, value)"
						+ " SELECT 420, TrimSequenceAttributeType_id, 'A' FROM TrimSequenceAttributeType WHERE type = 'seq_code'",
				"INSERT INTO Well (id, Plate_id, row, col, CloningSystem_id) VALUES"
						+ " (430, 400, 0, 0, 410), (431, 400, 0, 1, 411), (432, 400, 0, 2, NULL)");

		String printed = GlkTestData.stderr(() -> FindTrimSequencesWithMissingData.main(new String[0]));
		assertTrue(printed, printed.contains("well A01 dir REVERSE missing seq_code (PB2_1R)"));
		assertTrue(printed, printed.contains("well has empty trimseqs A02"));
		assertTrue(printed, printed.contains("well is missing its cloning system A03"));
		// PB2_1F has its seq_code, so it must not be reported.
		assertTrue(printed, !printed.contains("(PB2_1F)"));
	}
}
