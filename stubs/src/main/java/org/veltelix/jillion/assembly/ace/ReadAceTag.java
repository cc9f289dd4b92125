// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.assembly.ace;

import java.util.Date;

import org.veltelix.jillion.core.Range;

/** An RT{} tag: a gapped range of one read. */
public final class ReadAceTag {
    private final String readId;
    private final String type;
    private final String creator;
    private final Date creationDate;
    private final Range gappedRange;
    private final boolean isTransient;

    public ReadAceTag(String readId, String type, String creator, Date creationDate, Range gappedRange, boolean isTransient) {
        this.readId = readId;
        this.type = type;
        this.creator = creator;
        this.creationDate = new Date(creationDate.getTime());
        this.gappedRange = gappedRange;
        this.isTransient = isTransient;
    }

    String getId() {
        return readId;
    }

    String getType() {
        return type;
    }

    String getCreator() {
        return creator;
    }

    Date getCreationDate() {
        return new Date(creationDate.getTime());
    }

    Range getGappedRange() {
        return gappedRange;
    }

    boolean isTransient() {
        return isTransient;
    }
}
