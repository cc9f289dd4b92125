// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.common.command.grid;

import java.io.File;

/**
 * Sets up a grid job: where and with which resources it runs, and what is
 * done when it ends.
 */
public interface GridJobBuilder<T extends GridJob> {

    /** The Grid Engine queue to submit to; without one, the cluster's default. */
    GridJobBuilder<T> setQueue(String queueName);

    GridJobBuilder<T> setMemory(int amount, GridJob.MemoryUnit unit);

    GridJobBuilder<T> setMinCPUs(int minCPUs);

    GridJobBuilder<T> setWorkingDirectory(File workingDirectory);

    /**
     * Replaces the default hook, which fails a job that did not exit with
     * status 0.
     */
    GridJobBuilder<T> postExecutionHook(PostExecutionHook hook);

    T build();
}
