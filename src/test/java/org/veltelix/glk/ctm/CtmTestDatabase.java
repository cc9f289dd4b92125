/*
 * Writes example rows into catalog giv through JDBC prepared statements on one connection that
 * each instance owns. Every insert is an INSERT ... SELECT that looks up a type, status or user id
 * by name, so a name missing from its lookup table inserts zero rows instead of failing.
 * fillFluExample builds the data in dependency order: extents before their attributes, samples
 * before their CTM references, references before their tasks. Tests that need extra rows call
 * open, then the same helpers, then close.
 */
package org.veltelix.glk.ctm;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.veltelix.glk.GlkTestData;

/**
 * Fills catalog giv of the test's stand-in database (see {@link GlkTestData}) with flu
 * collections, lots, samples, their CTM status histories and closure tasks, for the CTM report
 * tests (the same data as the README's ctm-fill.sql).
 * <p>
 * Collections ABC (Alpha Lab, pi Dr Alpha, 10 planned, completed, GSC, lot ABC-1 with agreement
 * PA-1), DEF (Beta Lab, Dr Beta, 5 planned, ongoing, GSC and CEIRS, lot DEF-1 with PA-2) and OLD
 * (deprecated). Samples (reference = bac id):
 * <ul>
 * <li>31001 ABC H3N2 host Human, Published (Assembly 2011-03-02 09:00, Validation 03-04 09:00),
 * a completed closure task, segments with accessions CY000001/CY000002, submitted 2011-04-12;</li>
 * <li>31002 ABC H1N1 Assembly, assigned Repeat Amplicon task ABCDP01T05A03NPF;</li>
 * <li>31003 ABC On Hold;</li>
 * <li>32001 DEF H1N1 host Swine, pandemic, Published (Assembly 2011-02-02 08:00, Validation
 * 02-05 08:00), no tasks, accession CY000003, species SWI, submitted 2011-05-01;</li>
 * <li>32002 DEF H5N1 Assembly, assigned 5PCR task ABCDP04T07H12NPR (and a completed PCR task);</li>
 * <li>33001 OLD Published, host Human, submitted 2011-01-01.</li>
 * </ul>
 */
public final class CtmTestDatabase {

	/**
	 * Every helper runs on this connection; only close() releases it.
	 */
	private final Connection connection;

	private CtmTestDatabase() throws Exception {
		// Always the giv catalog; no other catalog can be filled through this class.
		connection = GlkTestData.connect("giv");
	}

	/** The giv catalog; close() when filled. */
	public static CtmTestDatabase open() throws Exception {
		return new CtmTestDatabase();
	}

	/** The example data described above; the connection is closed on return. */
	public static void fillFluExample() throws Exception {
		CtmTestDatabase db = open();
		// Collections come first and have no parent, because lots and samples name them as their
		// parent_id.
		db.extent("COLLECTION", 100, null, "ABC");
		db.extent("COLLECTION", 200, null, "DEF");
		db.extent("COLLECTION", 300, null, "OLD");
		// Lots 110 and 210 are the parents passed to sample below, so most samples hang under a
		// lot; sample 301 is the exception, parented directly to collection 300.
		db.extent("LOT", 110, 100L, "ABC-1");
		db.extent("LOT", 210, 200L, "DEF-1");
		db.attributes(100, "common_name", "Alpha Lab", "pi", "Dr Alpha", "expected_total", "10", "status", "completed",
				"origin", "Peru", "collection_institution", "Alpha Institute", "project_agreement_end_date", "2012-06-30",
				"GSC", "1");
		db.attributes(200, "common_name", "Beta Lab", "pi", "Dr Beta", "expected_total", "5", "status", "ongoing",
				"origin", "Chile", "collection_institution", "Beta Institute", "project_agreement_end_date", "2012-12-31",
				"GSC", "1", "CEIRS", "1");
		db.attributes(300, "common_name", "Old Lab", "deprecated", "true", "status", "completed", "GSC", "1");
		db.attributes(110, "project_agreement_id", "PA-1");
		db.attributes(210, "project_agreement_id", "PA-2");

		// Arguments are extent id, parent id, reference (the bac id), subtype and species code.
		db.sample(101, 110, "31001", "H3N2", "FLU");
		db.sample(102, 110, "31002", "H1N1", "FLU");
		db.sample(103, 110, "31003", "H3N2", "FLU");
		db.sample(201, 210, "32001", "H1N1", "SWI");
		db.sample(202, 210, "32002", "H5N1", "FLU");
		db.sample(301, 300, "33001", "H3N2", "FLU");
		db.attributes(101, "host", "Human", "normalized_host", "human", "type", "A", "Submission", "2011-04-12");
		db.attributes(201, "host", "Swine", "normalized_host", "swine", "type", "A", "Submission", "2011-05-01",
				"project_id", "37813", "ncbi_accession", "CY000003");
		db.attributes(301, "host", "Human", "type", "A", "Submission", "2011-01-01");
		db.attributes(102, "sample_name", "A/Lima/2/2011");
		db.attributes(202, "sample_name", "A/Quito/5/2011");
		db.extent("SEGMENT", 1011, 101L, "31001_HA");
		db.extent("SEGMENT", 1012, 101L, "31001_NA");
		db.attributes(1011, "ncbi_accession", "CY000001");
		db.attributes(1012, "ncbi_accession", "CY000002");

		// The last status in each list becomes the reference's current one, so 102 ends in
		// Assembly, 103 in On Hold and 301 in Published.
		db.history(101, "2011-03-01 09:00:00", "Unresolved", "2011-03-02 09:00:00", "Assembly",
				"2011-03-04 09:00:00", "Validation", "2011-04-12 16:45:00", "Published");
		db.history(102, "2011-03-05 10:00:00", "Unresolved", "2011-03-06 10:00:00", "Assembly");
		db.history(103, "2011-03-05 11:00:00", "Unresolved", "2011-03-07 11:00:00", "On Hold");
		db.history(201, "2011-02-01 08:00:00", "Unresolved", "2011-02-02 08:00:00", "Assembly",
				"2011-02-05 08:00:00", "Validation", "2011-05-01 08:00:00", "Published");
		db.history(202, "2011-03-01 12:00:00", "Unresolved", "2011-03-03 12:00:00", "Assembly");
		db.history(301, "2011-01-01 12:00:00", "Published");

		// Tasks find their reference by ctm_reference.value, so the history call for the same
		// extent must run first; without it the SELECT matches nothing and no task is inserted.
		db.task(102, "Repeat Amplicon", "Assigned", "ABCDP01T05A03NPF", "2011-03-07 10:00:00");
		db.task(202, "5PCR", "Assigned", "ABCDP04T07H12NPR", "2011-03-08 10:00:00");
		db.task(202, "PCR", "Completed", "ABCDP04T07B01NPR", "2011-03-08 11:00:00");
		db.task(101, "Repeat Amplicon", "Completed", "ABCDP02T05C04NPF", "2011-03-03 10:00:00");
		// fillFluExample leaves no connection open; callers that add rows afterwards open a new
		// instance.
		db.close();
	}

	/**
	 * parentId is boxed so that top-level extents can pass null. The type is resolved by name in
	 * Extent_Type; an unknown type leaves the SELECT empty, so nothing is inserted and nothing
	 * fails.
	 */
	public void extent(String type, long id, Long parentId, String ref) throws SQLException {
		update("INSERT INTO Extent (Extent_id, parent_id, ref_id, Extent_Type_id)"
				+ " SELECT ?, ?, ?, Extent_Type_id FROM Extent_Type WHERE type = ?", id, parentId, ref, type);
	}

	/** Name/value pairs. */
	public void attributes(long extentId, String... namesAndValues) throws SQLException {
		// Walks the array two at a time: even indexes are attribute type names and odd indexes are
		// their values. An odd-length array throws ArrayIndexOutOfBoundsException at its last
		// name, after the earlier pairs are already inserted.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			update("INSERT INTO ExtentAttribute (Extent_id, ExtentAttributeType_id, value)"
					+ " SELECT ?, ExtentAttributeType_id, ? FROM ExtentAttributeType WHERE type = ?",
					extentId, namesAndValues[i + 1], namesAndValues[i]);
		}
	}

	public void sample(long id, long collectionId, String ref, String subtype, String speciesCode) throws SQLException {
		extent("SAMPLE", id, collectionId, ref);
		// Each sample also gets blinded_number "BN-" plus its reference; for example, ref 31001
		// gives BN-31001.
		attributes(id, "subtype", subtype, "species_code", speciesCode, "blinded_number", "BN-" + ref);
	}

	/**
	 * A CTM reference for the extent, with the given (date, status) entries oldest first; the
	 * reference's current status is the last one.
	 */
	public void history(long extentId, String... datesAndStatuses) throws SQLException {
		// The reference is created first with the final status, the array's last element, and
		// keyed by the extent id as text (extent 102 gives value "102"); the history rows below
		// find it by that value.
		update("INSERT INTO ctm_reference (value, ctm_reference_status_id)"
				+ " SELECT ?, ctm_reference_status_id FROM ctm_reference_status WHERE name = ?",
				Long.toString(extentId), datesAndStatuses[datesAndStatuses.length - 1]);
		// Entries are (timestamp, status) pairs, each recorded as by glk_admin with the comment
		// "to " plus the status. Timestamp.valueOf needs the yyyy-mm-dd hh:mm:ss form and throws
		// IllegalArgumentException otherwise.
		for (int i = 0; i < datesAndStatuses.length; i += 2) {
			update("INSERT INTO ctm_reference_history (ctm_reference_id, ctm_reference_status_id, ed_user, comment, date_in)"
					+ " SELECT r.ctm_reference_id, s.ctm_reference_status_id, u.ctm_user_id, ?, ?"
					+ " FROM ctm_reference r, ctm_reference_status s, ctm_user u"
					+ " WHERE r.value = ? AND s.name = ? AND u.name = ?",
					"to " + datesAndStatuses[i + 1], Timestamp.valueOf(datesAndStatuses[i]),
					Long.toString(extentId), datesAndStatuses[i + 1], "glk_admin");
		}
	}

	/** A CTM task on the extent's reference, made and assigned by glk_admin. */
	public void task(long extentId, String type, String status, String description, String date) throws SQLException {
		// Creator and assignee are both glk_admin, creation and modification share one timestamp,
		// and priority is always medium. User, task type, reference and status must all match by
		// name, or no row is inserted.
		update("INSERT INTO ctm_task (descr, creator, creation_date, ctm_task_type_id, ctm_reference_id, priority,"
				+ " ctm_task_status_id, assignto, mod_date)"
				+ " SELECT ?, u.ctm_user_id, ?, t.ctm_task_type_id, r.ctm_reference_id, ?, s.ctm_task_status_id, u.ctm_user_id, ?"
				+ " FROM ctm_user u, ctm_task_type t, ctm_reference r, ctm_task_status s"
				+ " WHERE u.name = ? AND t.name = ? AND r.value = ? AND s.name = ?",
				description, Timestamp.valueOf(date), "medium", Timestamp.valueOf(date),
				"glk_admin", type, Long.toString(extentId), status);
	}

	/**
	 * Binds the values to placeholders 1 to n in array order, so the array must match the SQL's
	 * question marks one for one.
	 */
	public void update(String sql, Object... values) throws SQLException {
		PreparedStatement statement = connection.prepareStatement(sql);
		for (int i = 0; i < values.length; i++) {
			statement.setObject(i + 1, values[i]);
		}
		statement.executeUpdate();
		statement.close();
	}

	public void close() throws SQLException {
		connection.close();
	}
}
