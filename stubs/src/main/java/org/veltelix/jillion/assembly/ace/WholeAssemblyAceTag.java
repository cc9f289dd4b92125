// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.assembly.ace;

import java.util.Date;

/** A WA{} tag of the whole assembly. */
public final class WholeAssemblyAceTag {
    private final String type;
    private final String creator;
    private final Date creationDate;
    private final String data;

    public WholeAssemblyAceTag(String type, String creator, Date creationDate, String data) {
        this.type = type;
        this.creator = creator;
        this.creationDate = new Date(creationDate.getTime());
        this.data = data;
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

    String getData() {
        return data;
    }
}
