/*
 * Holds an immutable record of one queued sample. Nothing is checked, so collection, subtype and
 * insertion time may be null as passed. Without equals or hashCode, two records compare by
 * identity only.
 */
package org.veltelix.glk.ctm.status.reporter.queue;

import org.joda.time.DateTime;

/**
 * One sample waiting in a queue: its bac id, collection, subtype and when it entered the queue.
 */
public class QueueInfo {
    private final int bacId;
    private final String collection;
    private final String subType;
    private final DateTime insertionTime;

    public QueueInfo(int bacId, String collection, String subType, DateTime insertionTime) {
        this.bacId = bacId;
        this.collection = collection;
        this.subType = subType;
        this.insertionTime = insertionTime;
    }

    public int getBacId() {
        return bacId;
    }

    public String getCollection() {
        return collection;
    }

    public String getSubType() {
        return subType;
    }

    public DateTime getInsertionTime() {
        return insertionTime;
    }
}
