// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.assembly.ace;

import java.util.Date;

/** The data of a read's DS line: trace name, phd name and phd date. */
public final class PhdInfo {
    private final String traceName;
    private final String phdName;
    private final Date phdDate;

    public PhdInfo(String traceName, String phdName, Date phdDate) {
        this.traceName = traceName;
        this.phdName = phdName;
        this.phdDate = phdDate == null ? null : new Date(phdDate.getTime());
    }

    String getTraceName() {
        return traceName;
    }

    String getPhdName() {
        return phdName;
    }

    Date getPhdDate() {
        return phdDate == null ? null : new Date(phdDate.getTime());
    }
}
