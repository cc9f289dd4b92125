// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.common.command.grid;

import java.util.Map;

import org.ggf.drmaa.JobInfo;

/**
 * Run once a grid job has ended, with the job's info by grid job id.
 */
public interface PostExecutionHook {

    /**
     * @return 0 if the job succeeded, anything else if it failed.
     */
    int execute(Map<String, JobInfo> jobInfoMap) throws Exception;
}
