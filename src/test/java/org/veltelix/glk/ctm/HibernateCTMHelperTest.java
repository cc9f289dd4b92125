/*
 * Saves a new CTM reference with one status change in a first transaction and adds a second change
 * in another. It then clears the session, so the read-back comes from the database and not from
 * the session cache. It checks that the current status is the latest one and that getAllHistory
 * lists entries newest first with their comments.
 */
package org.veltelix.glk.ctm;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.junit.Rule;
import org.junit.Test;
import org.veltelix.commonx.auth.tigr.DefaultProjectDbAuthorizer;
import org.veltelix.glk.EUID;
import org.veltelix.glk.GlkTestData;

public class HibernateCTMHelperTest {

    @Rule
    public GlkTestData tmp = new GlkTestData();

    @Test
    public void savedStatusChangeReadsBackNewestFirst() throws Exception {
        // One Hibernate session on catalog giv serves both transactions and the read-back, and is
        // closed at the end.
        Session session = new CTMElviraGLKSessionBuilder(new DefaultProjectDbAuthorizer.Builder("giv").build()).build();
        HibernateCTMHelper helper = new HibernateCTMHelper(session);
        User admin = helper.getUser("glk_admin");

        Transaction tx = session.beginTransaction();
        Reference reference = new Reference();
        reference.setExtentId(new EUID(1234L));
        // Dates 1000 ms and 2000 ms after the epoch give the two history entries a fixed order.
        reference.updateStatus(helper.getReferenceStatus("Unresolved"), admin, "received", new Date(1000L));
        session.save(reference);
        tx.commit();

        tx = session.beginTransaction();
        helper.getReferenceBy(new EUID(1234L))
            .updateStatus(helper.getReferenceStatus("Assembly"), admin, "assembled", new Date(2000L));
        tx.commit();
        // Without clear() the reference would come back from the session's first-level cache, and
        // the assertions would not show what was actually stored.
        session.clear();

        Reference read = helper.getReferenceBy(new EUID(1234L));
        assertEquals("Assembly", read.getStatus().getName());
        List<ReferenceHistory> history = read.getAllHistory();
        assertEquals(2, history.size());
        assertEquals("Assembly", history.get(0).getStatus().getName());
        assertEquals("assembled", history.get(0).getComment());
        assertEquals("Unresolved", history.get(1).getStatus().getName());
        session.close();
    }
}
