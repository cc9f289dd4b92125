/*
 * Feeds one ProjectAgreementRecord.Builder the repeated, partly conflicting data of a single
 * agreement and checks how build() merges it into status, funding, collaborator, totals, host
 * tally, end date and virus type.
 */
package org.veltelix.glk.ctm.status.viralsequencingreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.EnumSet;

import org.joda.time.DateTime;
import org.junit.Test;
import org.veltelix.glk.helpers.FundingHelper.FundingSource;
import org.veltelix.glk.util.Tally;

public class ProjectAgreementRecordTest {

    /** One agreement seen in a collection and two lots: counts add up, ongoing status sticks. */
    @Test
    public void mergesCollectionsAndLotsOfOneAgreement() {
        ProjectAgreementRecord.Builder builder = new ProjectAgreementRecord.Builder("PA-7", VirusType.FLU_B);
        // ON_GOING followed by COMPLETED still gives "Ongoing". Of the two funding sources only
        // GSC shows in the result. The collaborator added twice appears once. Of the two end
        // dates, the later one is kept even though it was given first.
        builder.addCollectionStatus(CollectionStatus.ON_GOING)
               .addCollectionStatus(CollectionStatus.COMPLETED)
               .addFundingSources(EnumSet.of(FundingSource.GSC, FundingSource.UNSPECIFIED_FUNDING_SOURCE))
               .addCollaborator("Smith").addCollaborator("Smith")
               .endDate(new DateTime(2011, 5, 1, 0, 0)).endDate(new DateTime(2010, 1, 1, 0, 0));
        Tally<String> hosts = new Tally<String>();
        hosts.add("Human", 3);
        builder.addReceived(10).addDiscarded(1).addPublished(4).addHostTally(hosts);
        // A second batch of counts adds to the first, and a null host tally is accepted and leaves
        // the Human subtotal at 3.
        builder.addReceived(5).addPublished(2).addHostTally(null);

        ProjectAgreementRecord record = builder.build();
        assertEquals("Ongoing", record.status);
        assertEquals("GSC", record.funding);
        assertEquals("Smith", record.collaborator);
        assertEquals(15, record.received);
        // 8 is received 15 minus discarded 1 minus published 6 (4 + 2).
        assertEquals(8, record.inProgress);
        assertEquals(3, record.hostTotals.getSubtotal("Human"));
        assertEquals(new DateTime(2011, 5, 1, 0, 0).toDate(), record.endDate);
        assertEquals("Flu B", record.virusType);
        assertTrue(record.isContainsFlu);
    }
}
