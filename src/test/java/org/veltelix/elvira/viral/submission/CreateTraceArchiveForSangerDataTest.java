/*
 * Checks CreateTraceArchiveForSangerData in two ways. The first runs -h in a separate JVM and
 * reads its usage text. The second fills the giv database with one sample, its amplicon, library,
 * cloning system with primers, two reads with CLR/CLV features and an assembly that links both
 * reads. It puts ZTR files for the reads in a plate folder, starts a local HTTP trace file service
 * and points traceFileService.url at it. After the run it checks the copied traces and the
 * TRACEINFO.xml fields of the forward read. After each test the URL property is cleared and the
 * trust store property is restored.
 */
package org.veltelix.elvira.viral.submission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.veltelix.jillion.trace.sanger.chromat.ztr.SampleZtr.ZLIB_ZTR;
import static org.veltelix.jillion.trace.sanger.chromat.ztr.SampleZtr.hex;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.veltelix.glk.GlkTestData;

import com.sun.net.httpserver.HttpServer;

import standin.tracefiles.TraceFileServiceStandIn;

/**
 * Runs CreateTraceArchiveForSangerData for one sample against the trace file stand-in and the
 * stand-in database: the two reads of the sample's current assembly get their ZTR traces and a
 * TRACEINFO.xml record each (clips from CLR/CLV, primer of the read's direction, plate prefix,
 * well).
 */
public class CreateTraceArchiveForSangerDataTest {

	@Rule
	public GlkTestData tmp = new GlkTestData();

	/**
	 * JUnit builds a new instance per test, so this holds the trust store value from before each
	 * test, which forget puts back.
	 */
	private final String trustStore = System.getProperty("javax.net.ssl.trustStore");

	@After
	public void forget() {
		System.clearProperty("traceFileService.url");
		// the factory points this at a fixed lab path
		if (trustStore == null) {
			System.clearProperty("javax.net.ssl.trustStore");
		} else {
			System.setProperty("javax.net.ssl.trustStore", trustStore);
		}
	}

	@Test
	public void helpPrintsUsage() throws Exception {
		// main exits, so it runs in its own JVM
		Process java = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), CreateTraceArchiveForSangerData.class.getName(), "-h")
				.redirectErrorStream(true).start();
		String output = new String(java.getInputStream().readAllBytes(), "UTF-8");
		// -h is expected to end with exit code 0.
		assertEquals(output, 0, java.waitFor());
		assertTrue(output, output.startsWith("usage: createTraceArchiveForSangerData -D <db> -sample <sample id>"));
		assertTrue(output, output.contains("-next_gen"));
	}

	@Test
	public void writesTracesAndTraceInfoOfTheAssembledReads() throws Exception {
		// Extent 101 is sample 31001 and 121 is its amplicon 31001_HA_1. The sample's
		// center_project and species_code attributes reappear in TRACEINFO.xml. The forward read's
		// CLR 20..480 and CLV 13..500 give clip_quality_left 20 and clip_vector_right 500. Both
		// reads are linked to assembly 7 of bac_id 31001.
		GlkTestData.fill("giv", "INSERT INTO Extent (Extent_id, parent_id, ref_id, Extent_Type_id) SELECT v.id, v.parent, v.ref,"
				+ " t.Extent_Type_id FROM Extent_Type t, (VALUES (101, NULL, '31001', 'SAMPLE'), (121, 101, '31001_HA_1', 'AMPLICON'))"
				+ " v(id, parent, ref, type) WHERE t.type = v.type",
				"INSERT INTO ExtentAttribute (Extent_id, ExtentAttributeType_id, value) SELECT 101, a.ExtentAttributeType_id, v.val"
						+ " FROM ExtentAttributeType a, (VALUES ('center_project', 'GIV&FLU'), ('species_code', 'FLU')) v(name, val)"
						+ " WHERE a.type = v.name",
				"INSERT INTO CloningSystem (CloningSystem_id, name) VALUES (210, 'HA_1')",
				"INSERT INTO TrimSequence (TrimSequence_id, name, direction, sequence) VALUES"
						+ " (220, 'HA_1F', 'F', 'AGCAAAAGCAGG'), (221, 'HA_1R', 'R', 'AGTAGAAACAAGG')",
				"INSERT INTO CloningSystemTrimSequence (CloningSystem_id, TrimSequence_id) VALUES (210, 220), (210, 221)",
				"INSERT INTO Library (Library_id, Extent_id, CloningSystem_id, nominal_size, lims_ref) VALUES (401, 121, 210, 1000, 'ABCD')",
				"INSERT INTO Extent_Library (Extent_id, Library_id) VALUES (121, 401)",
				"INSERT INTO SequenceRead (SequenceRead_id, seq_name, Extent_id, SequenceReadType_id, strand)"
						+ " SELECT v.id, v.name, 121, SequenceReadType_id, v.strand FROM SequenceReadType,"
						+ " (VALUES (601, 'ABCDA01T05A03HAF', 'F'), (602, 'ABCDA01T05A03HAR', 'R')) v(id, name, strand)",
				"INSERT INTO sequence (seq_name, phred_date, ed_pn) VALUES ('ABCDA01T05A03HAF', CURRENT_TIMESTAMP, 'glk'),"
						+ " ('ABCDA01T05A03HAR', CURRENT_TIMESTAMP, 'glk')",
				"INSERT INTO feature (seq_name, feat_type, end5, end3, date) SELECT v.name, v.type, v.e5, v.e3, CURRENT_TIMESTAMP FROM"
						+ " (VALUES ('ABCDA01T05A03HAF', 'CLR', 20, 480), ('ABCDA01T05A03HAF', 'CLV', 13, 500),"
						+ " ('ABCDA01T05A03HAR', 'CLR', 25, 470), ('ABCDA01T05A03HAR', 'CLV', 14, 490)) v(name, type, e5, e3)",
				"INSERT INTO assembly (asmbl_id, bac_id, lsequence, com_name, comment) VALUES (7, 31001, 'ACGTACGT', 'HA', '31001_HA')",
				"INSERT INTO asmbl_link (asmbl_id, seq_name, offset, lsequence, seq_lend, seq_rend) VALUES"
						+ " (7, 'ABCDA01T05A03HAF', 0, 'ACGTACGT', 20, 27), (7, 'ABCDA01T05A03HAR', 0, 'ACGTACGT', 27, 20)");
		// Both reads get the same bytes, so each copied trace can be compared with this one array.
		byte[] ztr = hex(ZLIB_ZTR);
		// The plate folder is named T05, as in the read names. The file names carry a _1001 or
		// _1002 suffix that the output trace names drop.
		File plate = tmp.newFolder("traces", "T05");
		Files.write(new File(plate, "ABCDA01T05A03HAF_1001.ztr").toPath(), ztr);
		Files.write(new File(plate, "ABCDA01T05A03HAR_1002.ztr").toPath(), ztr);
		File pass = tmp.passFile();
		File out = new File(tmp.getRoot(), "submission");

		// The service serves files from the traces folder. Port 0 picks a free port, which is read
		// back from the server's address to build the URL.
		HttpServer traceService = TraceFileServiceStandIn.start(plate.getParentFile(), 0);
		try {
			System.setProperty("traceFileService.url",
					"http://127.0.0.1:" + traceService.getAddress().getPort() + "/trace-service/secure");
			CreateTraceArchiveForSangerData.main(new String[] { "-D", "giv", "-U", "glk", "-p", pass.getPath(),
					"-sample", "31001", "-o", out.getPath() });
		} finally {
			// The server is stopped in finally so a failing run does not leave it listening.
			traceService.stop(0);
		}

		assertArrayEquals(ztr, Files.readAllBytes(new File(out, "traces/ABCDA01T05A03HAF.ztr").toPath()));
		assertArrayEquals(ztr, Files.readAllBytes(new File(out, "traces/ABCDA01T05A03HAR.ztr").toPath()));
		String info = new String(Files.readAllBytes(new File(out, "TRACEINFO.xml").toPath()), "UTF-8");
		// The number of split pieces minus one counts the <trace> openings: one record per read.
		assertEquals(2, info.split("<trace>").length - 1);
		// The forward record is cut from its trace_name, which holds read id 601, to its closing
		// tag, so the field checks cannot match the reverse read's record. Every checked field
		// must therefore come after trace_name in the record.
		String forward = info.substring(info.indexOf("<trace_name>601</trace_name>"));
		forward = forward.substring(0, forward.indexOf("</trace>"));
		// The & in GIV&FLU must appear escaped. trace_end F and primer_code HA_1F follow the
		// forward strand, and A03 is the well part of the read name.
		for (String field : new String[] { "<trace_file>traces/ABCDA01T05A03HAF.ztr</trace_file>",
				"<center_project>GIV&amp;FLU</center_project>", "<species_code>FLU</species_code>",
				"<submission_type>NEW</submission_type>", "<clip_quality_left>20</clip_quality_left>",
				"<clip_vector_right>500</clip_vector_right>", "<clone_id>31001_HA_1</clone_id>",
				"<insert_stdev>300</insert_stdev>", "<trace_end>F</trace_end>",
				"<primer_code>HA_1F</primer_code>", "<seq_lib_id>401</seq_lib_id>", "<template_id>121</template_id>",
				"<well_id>A03</well_id>" }) {
			assertTrue(forward, forward.contains(field));
		}
	}
}
