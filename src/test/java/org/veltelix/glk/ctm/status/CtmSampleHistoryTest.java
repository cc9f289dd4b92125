/*
 * Inserts one sample with two status changes and runs CtmSampleHistory for its reference. The
 * output must start with the blinded number, reference and species code, then list the history
 * newest first, each entry showing its user and comment.
 */
package org.veltelix.glk.ctm.status;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.veltelix.glk.GlkTestData;
import org.veltelix.glk.ctm.CtmTestDatabase;

public class CtmSampleHistoryTest {

    @Rule
    public GlkTestData tmp = new GlkTestData();

    @Test
    public void printsTheSampleHeaderAndItsStatusHistoryNewestFirst() throws Exception {
        CtmTestDatabase db = CtmTestDatabase.open();
        db.extent("SAMPLE", 5001, null, "31337");
        db.attributes(5001, "blinded_number", "BN-42", "species_code", "FLU");
        db.history(5001, "2011-03-01 09:00:00", "Unresolved", "2011-04-12 16:45:00", "Published");
        db.close();
        File passFile = tmp.passFile();

        String printed = GlkTestData.stdout(
                () -> CtmSampleHistory.main(new String[]{"-D", "giv", "-U", "glk", "-p", passFile.getPath(), "-s", "31337"}));
        assertTrue(printed, printed.startsWith("BN-42 31337 FLU"));
        // Timestamps print with a trailing .0, as Timestamp.toString formats them; the newer
        // Published entry must appear after the header and before Unresolved.
        int published = printed.indexOf("2011-04-12 16:45:00.0 : Published");
        int unresolved = printed.indexOf("2011-03-01 09:00:00.0 : Unresolved");
        assertTrue(printed, published > 0 && unresolved > published);
        assertTrue(printed, printed.contains("(glk_admin) to Unresolved"));
    }
}
