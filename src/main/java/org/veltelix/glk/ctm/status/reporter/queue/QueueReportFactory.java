/*
 * Turns a set of references into a report with one QueueInfo row each. The constructor looks up
 * the collection extent type and the "subtype" attribute type once, and every row reuses them. For
 * each reference the factory loads its extent, parses the extent's reference as the BAC id, and
 * takes the collection name from the first parent of collection type. It then reads the subtype
 * attribute and takes a time from the reference history. Rows stay in set order; reporters sort
 * them later.
 */
package org.veltelix.glk.ctm.status.reporter.queue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.veltelix.glk.EUID;
import org.veltelix.glk.Extent;
import org.veltelix.glk.ExtentAttributeType;
import org.veltelix.glk.ExtentType;
import org.veltelix.glk.ctm.GLKCTMHelper;
import org.veltelix.glk.ctm.Reference;
import org.veltelix.glk.ctm.ReferenceHistory;
import org.veltelix.glk.elvira.ExtentTypeName;
import org.veltelix.glk.helpers.GLKHelper;
import org.joda.time.DateTime;

public class QueueReportFactory {

    private GLKCTMHelper helper;
    private ExtentType collectionType;
    private ExtentAttributeType subType;

    /**
     * Both type lookups go through the helper's GLK helper and are kept for all rows built later.
     */
    public QueueReportFactory(GLKCTMHelper helper) {
        this.helper = helper;
        GLKHelper glkHelper = helper.getGlkHelper();
        collectionType = glkHelper.getExtentType(ExtentTypeName.COLLECTION);
        subType=glkHelper.getExtentAttributeType("subtype");
    }



    public QueueReport createReport(Set<Reference> references){
        List<QueueInfo> info = new ArrayList<QueueInfo>();
        // One row per reference. Any failure in a single row ends the whole report.
        for(Reference reference :references){
            info.add(createQueueInfoFor(reference));
        }
        return new DefaultQueueReport(info);
    }

    private QueueInfo createQueueInfoFor(Reference reference) {
        EUID euid = reference.getExtentId();
        GLKHelper glkHelper = helper.getGlkHelper();
        Extent extent = glkHelper.getExtent(euid);

        // The extent's reference must be a decimal integer; otherwise Integer.parseInt throws
        // NumberFormatException.
        int bacId = Integer.parseInt(extent.getReference());
        // Uses the nearest ancestor of collection type.
        String collectionName = extent.getFirstParentWhoseTypeIs(collectionType).getReference();
        // The row's insertion time is the edited date of the first history entry, or the
        // current time when the reference has no history.
        ReferenceHistory mostRecentEdit = getMostRecentHistory(reference);
        return new QueueInfo(bacId, collectionName, extent.getAttribute(subType).getValue(),
                new DateTime(mostRecentEdit == null ? null : mostRecentEdit.getEditedDate()));
    }

    private ReferenceHistory getMostRecentHistory(Reference reference) {
        // Returns null for an empty history, which gives the caller its no-history case.
        List<ReferenceHistory> history = reference.getAllHistory();
        if(history.isEmpty()){
            return null;
        }
        //the first history entry is taken as the most recent change
        return history.get(0);
    }

}
