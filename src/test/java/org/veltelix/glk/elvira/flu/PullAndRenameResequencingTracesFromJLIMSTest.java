package org.veltelix.glk.elvira.flu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import standin.datadelivery.DataDeliveryServiceStandIn;
import standin.tracefiles.TraceFileServiceStandIn;

/**
 * Runs PullAndRenameResequencingTracesFromJLIMS against the data-delivery and trace file
 * stand-ins and the stand-in database: the plate's one trace comes back under its Elvira read
 * name (library id, run A, HA region 04, plate, well, seq code, direction).
 */
public class PullAndRenameResequencingTracesFromJLIMSTest {

	/** A ZTR file with one zlib-compressed BASE chunk. */
	private static final String ZTR = "ae5a54520d0a1a0a01024241534500000000000000310241000000780105c1"
			+ "4111c0401004a1183a11d43cdac0fad712f8ac7bd6dd35000058a79d76aaaaaada36f7032e33114b";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesTracesUnderTheirElviraNames() throws Exception {
		System.setProperty("glk.db.dir", tmp.newFolder("db").getPath());
		Class.forName("com.sybase.jdbc3.jdbc.SybDriver");
		Connection connection = DriverManager.getConnection("jdbc:sybase:Tds:localhost:2025/giv", "glk", "x");
		Statement statement = connection.createStatement();
		statement.execute("INSERT INTO Extent (Extent_id, parent_id, ref_id, Extent_Type_id) "
				+ "SELECT 101, NULL, 'S1', Extent_Type_id FROM Extent_Type WHERE type = 'SAMPLE'");
		statement.execute("INSERT INTO ExtentAttribute (Extent_id, ExtentAttributeType_id, value) "
				+ "SELECT 101, a.ExtentAttributeType_id, v.val FROM ExtentAttributeType a, "
				+ "(VALUES ('blinded_number', 'B101'), ('library_id', 'L1')) v(name, val) WHERE a.type = v.name");
		statement.execute("INSERT INTO Plate (Plate_id, name) VALUES (200, 'P9')");
		statement.execute("INSERT INTO CloningSystem (CloningSystem_id, name) VALUES (300, 'CS1')");
		statement.execute("INSERT INTO Well (id, Plate_id, row, col, CloningSystem_id, external_id) VALUES (400, 200, 0, 0, 300, 'AMP1')");
		statement.execute("INSERT INTO TrimSequence (TrimSequence_id, name, direction, sequence) VALUES (500, 'HA-F', 'F', 'ACGT'), (501, 'HA-R', 'R', 'TTGC')");
		statement.execute("INSERT INTO CloningSystemTrimSequence (CloningSystem_id, TrimSequence_id) VALUES (300, 500), (300, 501)");
		statement.execute("INSERT INTO TrimSequenceAttribute (TrimSequence_id, TrimSequenceAttributeType_id, value) "
				+ "SELECT v.id, a.TrimSequenceAttributeType_id, v.val FROM TrimSequenceAttributeType a, (VALUES "
				+ "(500, 'seq_code', 'X'), (500, 'region', 'HA'), (500, 'region_number', '4'), "
				+ "(501, 'seq_code', 'Y'), (501, 'region', 'HA'), (501, 'region_number', '4')) v(id, name, val) "
				+ "WHERE a.type = v.name");
		connection.close();

		File manifests = tmp.newFolder("manifests");
		Writer manifest = new FileWriter(new File(manifests, "BC1.csv"));
		manifest.write("Resequencing manifest for BC1\nTrace File ID,Amplicon ID,DNA ID,Primer Name\n1001,AMP1,b101,F\n");
		manifest.close();
		File traces = tmp.newFolder("traces");
		File plateFolder = new File(traces, "BC1");
		plateFolder.mkdir();
		byte[] ztr = new byte[ZTR.length() / 2];
		for (int i = 0; i < ztr.length; i++) {
			ztr[i] = (byte) Integer.parseInt(ZTR.substring(2 * i, 2 * i + 2), 16);
		}
		OutputStream out = new FileOutputStream(new File(plateFolder, "BC1_A01_1001.ztr"));
		out.write(ztr);
		out.close();

		HttpServer dataDelivery = DataDeliveryServiceStandIn.start(manifests, 0);
		HttpServer traceService = TraceFileServiceStandIn.start(traces, 0);
		try {
			System.setProperty("dataDeliveryService.url",
					"http://127.0.0.1:" + dataDelivery.getAddress().getPort() + "/dataDelivery");
			System.setProperty("traceFileService.url",
					"http://127.0.0.1:" + traceService.getAddress().getPort() + "/trace-service/secure");
			File passfile = tmp.newFile("glk.pass");
			Files.write(passfile.toPath(), "secret\n".getBytes("UTF-8"));
			File output = new File(tmp.getRoot(), "out");
			PullAndRenameResequencingTracesFromJLIMS.main(new String[] { "-D", "giv", "-U", "glk", "-p", passfile.getPath(),
					"-output", output.getPath(), "-barcodes", "BC1" });

			assertEquals(1, output.list().length);
			assertArrayEquals(ztr, Files.readAllBytes(new File(output, "L1A04P9A01XF").toPath()));
		} finally {
			System.clearProperty("dataDeliveryService.url");
			System.clearProperty("traceFileService.url");
			dataDelivery.stop(0);
			traceService.stop(0);
		}
	}
}
