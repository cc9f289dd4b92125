// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.common.command.grid;

import org.ggf.drmaa.Session;
import org.veltelix.common.command.Command;

/**
 * Creates grid job builders.
 */
public final class GridJobBuilders {

    private GridJobBuilders() {
    }

    /**
     * A builder of a job that runs the command once, through the session,
     * charged to the project code.
     */
    public static GridJobBuilder<SimpleGridJob> createSimpleGridJobBuilder(Session session, Command command, String projectCode) {
        return new SimpleGridJob.Builder(session, command, projectCode);
    }
}
