// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.assembly.ace;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.veltelix.jillion.core.Range;

/** Builds a {@link ConsensusAceTag}, line by line as the parser reports it. */
public final class ConsensusAceTagBuilder {
    private final String contigId;
    private final String type;
    private final String creator;
    private final Date creationDate;
    private final Range gappedRange;
    private final boolean isTransient;
    private final StringBuilder data = new StringBuilder();
    private final List<String> comments = new ArrayList<String>();

    public ConsensusAceTagBuilder(String contigId, String type, String creator, Date creationDate, Range gappedRange, boolean isTransient) {
        this.contigId = contigId;
        this.type = type;
        this.creator = creator;
        this.creationDate = new Date(creationDate.getTime());
        this.gappedRange = gappedRange;
        this.isTransient = isTransient;
    }

    public ConsensusAceTagBuilder addComment(String comment) {
        comments.add(comment);
        return this;
    }

    public ConsensusAceTagBuilder appendData(String moreData) {
        data.append(moreData);
        return this;
    }

    public ConsensusAceTag build() {
        return new ConsensusAceTag(contigId, type, creator, creationDate, gappedRange, isTransient,
                data.length() == 0 ? null : data.toString(), comments);
    }
}
