package org.veltelix.glk.ctm.status;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Timestamp;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CtmSampleHistoryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void forgetDatabaseFolder() {
        System.clearProperty("glk.db.dir");
    }

    private static void update(Connection connection, String sql, Object... values) throws Exception {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < values.length; i++) {
            statement.setObject(i + 1, values[i]);
        }
        statement.executeUpdate();
        statement.close();
    }

    @Test
    public void printsTheSampleHeaderAndItsStatusHistoryNewestFirst() throws Exception {
        System.setProperty("glk.db.dir", tmp.getRoot().getPath());
        Class.forName("com.sybase.jdbc3.jdbc.SybDriver");
        Connection db = DriverManager.getConnection("jdbc:sybase:Tds:localhost:2025/giv", "glk", "secret");
        update(db, "INSERT INTO Extent (Extent_id, ref_id, Extent_Type_id)"
                + " SELECT ?, ?, Extent_Type_id FROM Extent_Type WHERE type = ?", 5001, "31337", "SAMPLE");
        update(db, "INSERT INTO ExtentAttribute (Extent_id, ExtentAttributeType_id, value)"
                + " SELECT ?, ExtentAttributeType_id, ? FROM ExtentAttributeType WHERE type = ?", 5001, "BN-42", "blinded_number");
        update(db, "INSERT INTO ExtentAttribute (Extent_id, ExtentAttributeType_id, value)"
                + " SELECT ?, ExtentAttributeType_id, ? FROM ExtentAttributeType WHERE type = ?", 5001, "FLU", "species_code");
        update(db, "INSERT INTO ctm_reference (value, ctm_reference_status_id)"
                + " SELECT ?, ctm_reference_status_id FROM ctm_reference_status WHERE name = ?", "5001", "Published");
        String history = "INSERT INTO ctm_reference_history (ctm_reference_id, ctm_reference_status_id, ed_user, comment, date_in)"
                + " SELECT r.ctm_reference_id, s.ctm_reference_status_id, u.ctm_user_id, ?, ?"
                + " FROM ctm_reference r, ctm_reference_status s, ctm_user u"
                + " WHERE r.value = ? AND s.name = ? AND u.name = ?";
        update(db, history, "received", Timestamp.valueOf("2011-03-01 09:00:00"), "5001", "Unresolved", "glk_admin");
        update(db, history, "sent", Timestamp.valueOf("2011-04-12 16:45:00"), "5001", "Published", "glk_admin");
        db.close();
        File passFile = tmp.newFile("pass");
        FileWriter writer = new FileWriter(passFile);
        writer.write("secret\n");
        writer.close();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            CtmSampleHistory.main(new String[]{"-D", "giv", "-U", "glk", "-p", passFile.getPath(), "-s", "31337"});
        } finally {
            System.setOut(stdout);
        }
        String printed = out.toString();
        assertTrue(printed, printed.startsWith("BN-42 31337 FLU"));
        int published = printed.indexOf("2011-04-12 16:45:00.0 : Published");
        int unresolved = printed.indexOf("2011-03-01 09:00:00.0 : Unresolved");
        assertTrue(printed, published > 0 && unresolved > published);
        assertTrue(printed, printed.contains("(glk_admin) received"));
    }
}
