/*
 * A JUnit TemporaryFolder rule that also sets glk.db.dir to its root while a test runs, so the
 * programs under test keep their database there. Order matters: before creates the folder and then
 * sets the property, and after clears the property and then deletes the folder. The static members
 * are shared by the program tests: SQL fills for a primer plate and segments, a JDBC connect and
 * fill, a password file, and capture of System.out or System.err during a run.
 */
package org.veltelix.glk;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.rules.TemporaryFolder;

/**
 * A fresh stand-in GLK database for each test (or, as a class rule, each test class): a temporary
 * folder that the system property glk.db.dir names while the test runs. Also the database fills
 * the program tests share, and the capture of what a run prints.
 */
public class GlkTestData extends TemporaryFolder {

	/** Primer plate T23: cloning system HA_1 in wells A01 and A02, NA_1 in A03, A04 empty. */
	public static final String[] PLATE_T23 = {
			"INSERT INTO Plate (Plate_id, name, description) VALUES (200, 'T23', 'A/duck/Peru/2010')",
			"INSERT INTO CloningSystem (CloningSystem_id, name) VALUES (210, 'HA_1'), (211, 'NA_1')",
			"INSERT INTO TrimSequence (TrimSequence_id, name, direction, sequence) VALUES"
					+ " (220, 'HA_1F', 'F', 'AGCAAAAGCAGG'), (221, 'HA_1R', 'R', 'AGTAGAAACAAGG'),"
					+ " (222, 'NA_1F', 'F', 'AGCAAAAGCAGGAGT'), (223, 'NA_1R', 'R', 'AGTAGAAACAAGGAGT')",
			"INSERT INTO CloningSystemTrimSequence (CloningSystem_id, TrimSequence_id) VALUES (210, 220), (210, 221), (211, 222), (211, 223)",
			"INSERT INTO TrimSequenceAttribute (TrimSequence_id, TrimSequenceAttributeType_id, value)"
					+ " SELECT v.id, a.TrimSequenceAttributeType_id, v.val FROM TrimSequenceAttributeType a,"
					+ " (VALUES (220, 'coordinate', '1'), (220, 'region', 'HA'), (221, 'coordinate', '900'), (221, 'region', 'HA'),"
					+ " (222, 'coordinate', '20'), (222, 'region', 'NA'), (223, 'coordinate', '1000'), (223, 'region', 'NA')) v(id, name, val)"
					+ " WHERE a.type = v.name",
			"INSERT INTO Well (id, Plate_id, row, col, CloningSystem_id) VALUES"
					+ " (230, 200, 0, 0, 210), (231, 200, 0, 1, 210), (232, 200, 0, 2, 211), (233, 200, 0, 3, NULL)" };

	/**
	 * Sample S1 with segments 'S1_HA', 'S1_HA ' (holding amplicons 121 and 122) and 'S1_NA  ' (no
	 * trimmed twin); sample S2 with segment S2_MP.
	 */
	public static final String[] SEGMENTS = {
			"INSERT INTO Extent (Extent_id, parent_id, ref_id, Extent_Type_id)"
					+ " SELECT v.id, v.parent, v.ref, t.Extent_Type_id FROM Extent_Type t,"
					+ " (VALUES (100, NULL, 'COLL1', 'COLLECTION'), (101, 100, 'S1', 'SAMPLE'), (102, 100, 'S2', 'SAMPLE'),"
					+ " (111, 101, 'S1_HA', 'SEGMENT'), (112, 101, 'S1_HA ', 'SEGMENT'), (113, 101, 'S1_NA  ', 'SEGMENT'),"
					+ " (114, 102, 'S2_MP', 'SEGMENT'), (121, 112, 'S1_HA_1', 'AMPLICON'), (122, 112, 'S1_HA_2', 'AMPLICON'))"
					+ " v(id, parent, ref, type) WHERE t.type = v.type" };

	/** A program's main or the methods it joins. */
	public interface Run {
		/**
		 * Unlike Runnable, this may throw checked exceptions, which capture lets pass to the
		 * caller.
		 */
		void run() throws Exception;
	}

	@Override
	protected void before() throws Throwable {
		// The folder is created first so the path exists before programs read the property.
		super.before();
		System.setProperty("glk.db.dir", getRoot().getPath());
	}

	@Override
	protected void after() {
		// The property is cleared before the folder is deleted.
		System.clearProperty("glk.db.dir");
		super.after();
	}

	/** A password file holding "secret", for the programs' -p option. */
	public File passFile() throws IOException {
		File pass = newFile("pass");
		// The text is ASCII, so the default charset gives the same bytes everywhere.
		Files.write(pass.toPath(), "secret\n".getBytes());
		return pass;
	}

	/** A connection to the catalog (made on first use). */
	public static Connection connect(String catalog) throws SQLException, ClassNotFoundException {
		// The driver class is loaded by name, then a connection opens on localhost port 2025 as
		// user glk with an empty password. Every call opens a new connection, which the caller
		// must close.
		Class.forName("com.sybase.jdbc3.jdbc.SybDriver");
		return DriverManager.getConnection("jdbc:sybase:Tds:localhost:2025/" + catalog, "glk", "");
	}

	/** Runs the statements on the catalog. */
	public static void fill(String catalog, String... statements) throws SQLException, ClassNotFoundException {
		Connection connection = connect(catalog);
		try {
			// One Statement runs every string in order. An exception stops at the failing
			// statement and propagates, and the connection is still closed.
			Statement statement = connection.createStatement();
			for (String sql : statements) {
				statement.execute(sql);
			}
			statement.close();
		} finally {
			connection.close();
		}
	}

	/** What the run prints to System.out. */
	public static String stdout(Run run) throws Exception {
		return capture(run, false);
	}

	/** What the run prints to System.err. */
	public static String stderr(Run run) throws Exception {
		return capture(run, true);
	}

	private static String capture(Run run, boolean err) throws Exception {
		PrintStream stdout = System.out;
		PrintStream stderr = System.err;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (err) {
			// Only the chosen stream is redirected. Autoflush sends each println into bytes right
			// away.
			System.setErr(new PrintStream(bytes, true));
		} else {
			System.setOut(new PrintStream(bytes, true));
		}
		try {
			run.run();
		} finally {
			// Both streams are restored in finally, so a run that throws does not leave later
			// output captured. The exception then propagates and nothing is returned.
			System.setOut(stdout);
			System.setErr(stderr);
		}
		// Bytes are decoded with the default charset, and \r is removed so expected strings can
		// use \n only.
		return bytes.toString().replace("\r", "");
	}
}
