/*
 * Sets up everything one resequencing trace needs: a sample with blinded number and library id,
 * and a well whose cloning system has forward and reverse trim sequences with region attributes.
 * It also writes a manifest and a trace file for barcode BC1 and serves them from two local HTTP
 * servers. It then runs the program's main and checks that the single output file has the trace's
 * exact bytes under the expected read name. The service URLs are set as system properties and
 * cleared in finally, where both servers are also stopped, so later tests see neither.
 */
package org.veltelix.glk.elvira.flu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.veltelix.jillion.trace.sanger.chromat.ztr.SampleZtr.ZLIB_ZTR;
import static org.veltelix.jillion.trace.sanger.chromat.ztr.SampleZtr.hex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.veltelix.glk.GlkTestData;

import com.sun.net.httpserver.HttpServer;

import standin.datadelivery.DataDeliveryServiceStandIn;
import standin.tracefiles.TraceFileServiceStandIn;

/**
 * Runs PullAndRenameResequencingTracesFromJLIMS against the data-delivery and trace file
 * stand-ins and the stand-in database: the plate's one trace comes back under its Elvira read
 * name (library id, run A, HA region 04, plate, well, seq code, direction).
 */
public class PullAndRenameResequencingTracesFromJLIMSTest {

	@Rule
	public GlkTestData tmp = new GlkTestData();

	@Test
	public void writesTracesUnderTheirElviraNames() throws Exception {
		// Well 400 at row 0, column 0 of plate P9 has external id AMP1, the amplicon id the
		// manifest names. The manifest gives the DNA id in lower case (b101) while the sample's
		// blinded number is B101, and the expected output needs the two matched together.
		GlkTestData.fill("giv", "INSERT INTO Extent (Extent_id, parent_id, ref_id, Extent_Type_id) "
				+ "SELECT 101, NULL, 'S1', Extent_Type_id FROM Extent_Type WHERE type = 'SAMPLE'",
				"INSERT INTO ExtentAttribute (Extent_id, ExtentAttributeType_id, value) "
						+ "SELECT 101, a.ExtentAttributeType_id, v.val FROM ExtentAttributeType a, "
						+ "(VALUES ('blinded_number', 'B101'), ('library_id', 'L1')) v(name, val) WHERE a.type = v.name",
				"INSERT INTO Plate (Plate_id, name) VALUES (200, 'P9')",
				"INSERT INTO CloningSystem (CloningSystem_id, name) VALUES (300, 'CS1')",
				"INSERT INTO Well (id, Plate_id, row, col, CloningSystem_id, external_id) VALUES (400, 200, 0, 0, 300, 'AMP1')",
				"INSERT INTO TrimSequence (TrimSequence_id, name, direction, sequence) VALUES (500, 'HA-F', 'F', 'ACGT'), (501, 'HA-R', 'R', 'TTGC')",
				"INSERT INTO CloningSystemTrimSequence (CloningSystem_id, TrimSequence_id) VALUES (300, 500), (300, 501)",
				"INSERT INTO TrimSequenceAttribute (TrimSequence_id, TrimSequenceAttributeType_id, value) "
						+ "SELECT v.id, a.TrimSequenceAttributeType_id, v.val FROM TrimSequenceAttributeType a, (VALUES "
						+ "(500, 'seq_code', 'X'), (500, 'region', 'HA'), (500, 'region_number', '4'), "
						+ "(501, 'seq_code', 'Y'), (501, 'region', 'HA'), (501, 'region_number', '4')) v(id, name, val) "
						+ "WHERE a.type = v.name");

		File manifests = tmp.newFolder("manifests");
		Writer manifest = new FileWriter(new File(manifests, "BC1.csv"));
		// A title line, a header line, then one row: trace id 1001, amplicon AMP1, DNA id b101,
		// primer F.
		manifest.write("Resequencing manifest for BC1\nTrace File ID,Amplicon ID,DNA ID,Primer Name\n1001,AMP1,b101,F\n");
		manifest.close();
		File traces = tmp.newFolder("traces");
		File plateFolder = new File(traces, "BC1");
		plateFolder.mkdir();
		byte[] ztr = hex(ZLIB_ZTR);
		// The trace file name joins barcode BC1, well A01 and trace id 1001.
		OutputStream out = new FileOutputStream(new File(plateFolder, "BC1_A01_1001.ztr"));
		out.write(ztr);
		out.close();

		// Port 0 lets each server take a free port, which is read back through getAddress() below.
		HttpServer dataDelivery = DataDeliveryServiceStandIn.start(manifests, 0);
		HttpServer traceService = TraceFileServiceStandIn.start(traces, 0);
		try {
			System.setProperty("dataDeliveryService.url",
					"http://127.0.0.1:" + dataDelivery.getAddress().getPort() + "/dataDelivery");
			System.setProperty("traceFileService.url",
					"http://127.0.0.1:" + traceService.getAddress().getPort() + "/trace-service/secure");
			File passfile = tmp.passFile();
			File output = new File(tmp.getRoot(), "out");
			PullAndRenameResequencingTracesFromJLIMS.main(new String[] { "-D", "giv", "-U", "glk", "-p", passfile.getPath(),
					"-output", output.getPath(), "-barcodes", "BC1" });

			assertEquals(1, output.list().length);
			// Region number 4 is padded to 04, and seq code X comes from HA-F, the forward trim
			// sequence, because the manifest's primer is F. The file's bytes must equal the ztr
			// written above.
			assertArrayEquals(ztr, Files.readAllBytes(new File(output, "L1A04P9A01XF").toPath()));
		} finally {
			System.clearProperty("dataDeliveryService.url");
			System.clearProperty("traceFileService.url");
			dataDelivery.stop(0);
			traceService.stop(0);
		}
	}
}
