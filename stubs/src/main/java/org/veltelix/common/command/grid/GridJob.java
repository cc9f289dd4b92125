// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.common.command.grid;

import java.util.concurrent.Callable;

/**
 * A job run on the grid. Calling it submits the job, waits for it to end
 * and returns what its {@link PostExecutionHook} returned (0 = success); a
 * job that did not succeed ends the call with an exception.
 */
public interface GridJob extends Callable<Integer> {

    /** Units of the memory a job asks for. */
    enum MemoryUnit {
        GB("G");

        private final String suffix;

        MemoryUnit(String suffix) {
            this.suffix = suffix;
        }

        /** The suffix Grid Engine uses for this unit, as in {@code 16G}. */
        String getSuffix() {
            return suffix;
        }
    }
}
