/*
 * Seeds catalog giv with sample S1 and read 501 for sequence SEQ0001F, writes a TRACEINFO file
 * with one trace of that name, runs the loader asking for ti and trace_end, and reads back the
 * read's attributes.
 */
package org.veltelix.glk.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Rule;
import org.junit.Test;
import org.veltelix.glk.GlkTestData;

/**
 * Copies TRACEINFO fields onto the stand-in read of the trace with the same name.
 */
public class LoadSequenceReadPropertiesFromTraceInfoTest {

	@Rule
	public GlkTestData tmp = new GlkTestData();

	@Test
	public void readGetsTheChosenTraceInfoFields() throws Exception {
		// Type ids are looked up by the names SAMPLE and CLOSURE, so none is hard-coded.
		GlkTestData.fill("giv", "INSERT INTO Extent (Extent_id, ref_id, Extent_Type_id) SELECT 101, 'S1', Extent_Type_id FROM Extent_Type WHERE type = 'SAMPLE'",
				"INSERT INTO sequence (seq_name, phred_date, ed_pn) VALUES ('SEQ0001F', CURRENT_TIMESTAMP, 'glk')",
				"INSERT INTO SequenceRead (SequenceRead_id, seq_name, Extent_id, SequenceReadType_id)"
						+ " SELECT 501, 'SEQ0001F', 101, SequenceReadType_id FROM SequenceReadType WHERE type = 'CLOSURE'");
		File pass = tmp.passFile();
		File xml = tmp.newFile("TRACEINFO.xml");
		Files.write(xml.toPath(), ("<trace_volume><trace><trace_name>SEQ0001F</trace_name><trace_file>SEQ0001F.ztr</trace_file>"
				+ "<ti>2234567</ti><trace_end>F</trace_end></trace></trace_volume>").getBytes());

		// Only the fields listed in -attributes are to be copied; trace_file is in the file but
		// not in the list.
		LoadSequenceReadPropertiesFromTraceInfo.main(new String[] { "-D", "giv", "-U", "glk", "-p", pass.getPath(),
				"-file", xml.getPath(), "-attributes", "ti,trace_end" });

		Connection db = GlkTestData.connect("giv");
		Statement st = db.createStatement();
		// Ordering by type puts ti before trace_end.
		ResultSet rs = st.executeQuery("SELECT t.type, a.value FROM SequenceReadAttribute a JOIN SequenceReadAttributeType t"
				+ " ON t.SequenceReadAttributeType_id = a.SequenceReadAttributeType_id WHERE a.SequenceRead_id = 501 ORDER BY t.type");
		rs.next();
		assertEquals("ti=2234567", rs.getString(1) + "=" + rs.getString(2));
		rs.next();
		assertEquals("trace_end=F", rs.getString(1) + "=" + rs.getString(2));
		// A third row would mean trace_file or trace_name had been stored too.
		assertFalse(rs.next());
		db.close();
	}
}
