// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.assembly.ace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.veltelix.jillion.core.Range;

/** A CT{} tag: a gapped range of a contig's consensus with optional data and comments. */
public final class ConsensusAceTag {
    private final String contigId;
    private final String type;
    private final String creator;
    private final Date creationDate;
    private final Range gappedRange;
    private final boolean isTransient;
    private final String data;
    private final List<String> comments;

    ConsensusAceTag(String contigId, String type, String creator, Date creationDate, Range gappedRange, boolean isTransient,
            String data, List<String> comments) {
        this.contigId = contigId;
        this.type = type;
        this.creator = creator;
        this.creationDate = new Date(creationDate.getTime());
        this.gappedRange = gappedRange;
        this.isTransient = isTransient;
        this.data = data;
        this.comments = Collections.unmodifiableList(new ArrayList<String>(comments));
    }

    /**
     * The library's tag getters are public, but in this stub they are package-private, so only
     * code in this package can read a tag.
     */
    String getId() {
        return contigId;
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

    /** The data lines, or null when there are none. */
    String getData() {
        return data;
    }

    List<String> getComments() {
        return comments;
    }
}
