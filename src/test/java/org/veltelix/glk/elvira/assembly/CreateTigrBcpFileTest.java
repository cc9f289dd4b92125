/*
 * Inserts two reads with their bases, qualities and peak positions, writes an ace file that puts
 * both reads on one contig, and runs CreateTigrBcpFile.main against the "giv" database. It checks
 * that each output line holds clip values from the ace and bases, qualities and peaks from the
 * database.
 */
package org.veltelix.glk.elvira.assembly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.veltelix.glk.GlkTestData;

/**
 * Writes the bcp lines of an ace's reads with the qualities and positions a stand-in GLK database
 * holds for them.
 */
public class CreateTigrBcpFileTest {

	@Rule
	public GlkTestData tmp = new GlkTestData();

	@Test
	public void writesOneLinePerReadInItsOwnOrientation() throws Exception {
		// Each sequence row points at its bases row through latest_bases_id, and qualities and
		// peaks are keyed by bases_id. The last insert makes a SequenceRead row for each read and
		// each SequenceReadType row.
		GlkTestData.fill("giv",
				"INSERT INTO sequence (id, seq_name, latest_bases_id, phred_date, ed_pn) VALUES"
						+ " (1, 'READ1F', 11, TIMESTAMP '2010-01-07 10:00:00', 'glk'), (2, 'READ1R', 12, TIMESTAMP '2010-01-07 10:00:00', 'glk')",
				"INSERT INTO bases (id, version, sequence, sequence_id) VALUES (11, 1, 'ACGTAC', 1), (12, 1, 'CCGTTT', 2)",
				"INSERT INTO qualities (bases_id, quality) VALUES (11, '0A141E28323C'), (12, '0B0C0D0E0F10')",
				"INSERT INTO peaks (bases_id, positions) VALUES (11, '0005000F00190023002D0037'), (12, '0006001000200030004000A0')",
				"INSERT INTO SequenceRead (SequenceRead_id, seq_name, Extent_id, SequenceReadType_id)"
						+ " SELECT s.id, s.seq_name, 1, t.SequenceReadType_id FROM sequence s, SequenceReadType t");
		File ace = tmp.newFile("a.ace");
		// READ1R lies complemented on the contig: AAACGG is CCGTTT reversed and complemented
		Files.write(ace.toPath(), ("AS 1 2\n\nCO c1 12 2 2 U\nACGTACAAACGG\n\nBQ\n30 30 30 30 30 30 30 30 30 30 30 30\n\n"
				+ "AF READ1F U 1\nAF READ1R C 7\nBS 1 6 READ1F\nBS 7 12 READ1R\n\n"
				+ "RD READ1F 6 0 0\nACGTAC\n\nQA 1 6 2 6\nDS CHROMAT_FILE: READ1F PHD_FILE: READ1F.phd.1 TIME: Thu Jan 7 10:00:00 2010\n\n"
				+ "RD READ1R 6 0 0\nAAACGG\n\nQA 1 6 1 6\nDS CHROMAT_FILE: READ1R PHD_FILE: READ1R.phd.1 TIME: Thu Jan 7 10:00:00 2010\n").getBytes());
		File pass = tmp.passFile();
		File bcp = new File(tmp.getRoot(), "a.bcp");

		CreateTigrBcpFile.main(new String[] { "-a", ace.getPath(), "-o", bcp.getPath(), "-D", "giv", "-U", "glk", "-p", pass.getPath() });

		List<String> lines = Files.readAllLines(bcp.toPath());
		assertEquals(2, lines.size());
		// READ1F's QA line gives 1..6 and 2..6. The expected line has 2 and 6 three times, then 1
		// and 6, then the database bases, qualities and peaks unchanged, a timestamp in MM/dd/yy
		// hh:mm:ss AM/PM form and a trailing 0.
		assertTrue(lines.get(0), lines.get(0).matches(
				"READ1F\t2\t6\t2\t6\t2\t6\t1\t6\t0\t0\tACGTAC\t0A141E28323C\t0005000F00190023002D0037\t\\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d [AP]M\t0"));
		// Although READ1R lies complemented in the ace, its line carries CCGTTT as stored in the
		// database, not the contig's AAACGG.
		assertTrue(lines.get(1), lines.get(1).startsWith(
				"READ1R\t1\t6\t1\t6\t1\t6\t1\t6\t0\t0\tCCGTTT\t0B0C0D0E0F10\t0006001000200030004000A0\t"));
	}
}
