// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.common.command.grid;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import org.ggf.drmaa.DrmaaException;
import org.ggf.drmaa.ExitTimeoutException;
import org.ggf.drmaa.JobInfo;
import org.ggf.drmaa.JobTemplate;
import org.ggf.drmaa.Session;
import org.veltelix.common.command.Command;

/**
 * One command run as one grid job through a DRMAA session.
 */
public final class SimpleGridJob implements GridJob {

    /** Seconds between checks, while waiting, for an interrupt (shutdownNow). */
    private static final long WAIT_SECONDS = 1;

    /** Fails a job that did not exit with status 0. */
    private static final PostExecutionHook DEFAULT_HOOK = new PostExecutionHook() {
        @Override
        public int execute(Map<String, JobInfo> jobInfoMap) throws Exception {
            for (JobInfo info : jobInfoMap.values()) {
                if (!info.hasExited() || info.getExitStatus() != 0) {
                    return 1;
                }
            }
            return 0;
        }
    };

    private final Session session;
    private final Command command;
    private final File workingDirectory;
    private final String nativeSpecification;
    private final PostExecutionHook hook;

    private SimpleGridJob(Builder builder) {
        this.session = builder.session;
        this.command = builder.command;
        this.workingDirectory = builder.workingDirectory;
        this.nativeSpecification = builder.createNativeSpecification();
        this.hook = builder.hook;
    }

    /**
     * Submits the job, waits for it to end (an interrupt terminates it) and
     * runs the post-execution hook.
     *
     * @return the hook's result, 0.
     * @throws IllegalStateException if the hook says the job failed.
     */
    @Override
    public Integer call() throws Exception {
        String jobId;
        JobTemplate template = session.createJobTemplate();
        try {
            template.setRemoteCommand(command.getExecutable().getAbsolutePath());
            template.setArgs(command.getArguments());
            if (workingDirectory != null) {
                template.setWorkingDirectory(workingDirectory.getAbsolutePath());
            }
            template.setNativeSpecification(nativeSpecification);
            jobId = session.runJob(template);
        } finally {
            session.deleteJobTemplate(template);
        }
        JobInfo info = waitFor(jobId);
        int result = hook.execute(Collections.singletonMap(jobId, info));
        if (result != 0) {
            throw new IllegalStateException(String.format("grid job %s (%s) failed: %s",
                    jobId, command.getExecutable(), describe(info)));
        }
        return result;
    }

    private JobInfo waitFor(String jobId) throws DrmaaException {
        while (true) {
            if (Thread.interrupted()) {
                session.control(jobId, Session.TERMINATE);
                return session.wait(jobId, Session.TIMEOUT_WAIT_FOREVER);
            }
            try {
                return session.wait(jobId, WAIT_SECONDS);
            } catch (ExitTimeoutException e) {
                // still running
            }
        }
    }

    private static String describe(JobInfo info) throws DrmaaException {
        if (info.hasExited()) {
            return "exit status " + info.getExitStatus();
        }
        if (info.hasSignaled()) {
            return "terminated by " + info.getTerminatingSignal();
        }
        return "it never ran";
    }

    static final class Builder implements GridJobBuilder<SimpleGridJob> {

        private final Session session;
        private final Command command;
        private final String projectCode;
        private String queueName;
        private String memory;
        private int minCPUs = 0;
        private File workingDirectory;
        private PostExecutionHook hook = DEFAULT_HOOK;

        Builder(Session session, Command command, String projectCode) {
            this.session = session;
            this.command = command;
            this.projectCode = projectCode;
        }

        @Override
        public Builder setQueue(String queueName) {
            this.queueName = queueName;
            return this;
        }

        @Override
        public Builder setMemory(int amount, GridJob.MemoryUnit unit) {
            this.memory = amount + unit.getSuffix();
            return this;
        }

        @Override
        public Builder setMinCPUs(int minCPUs) {
            this.minCPUs = minCPUs;
            return this;
        }

        @Override
        public Builder setWorkingDirectory(File workingDirectory) {
            this.workingDirectory = workingDirectory;
            return this;
        }

        @Override
        public Builder postExecutionHook(PostExecutionHook hook) {
            this.hook = hook;
            return this;
        }

        @Override
        public SimpleGridJob build() {
            return new SimpleGridJob(this);
        }

        /** Grid Engine submit options: project, queue, memory, CPUs. */
        private String createNativeSpecification() {
            StringBuilder spec = new StringBuilder("-P ").append(projectCode);
            if (queueName != null) {
                spec.append(" -q ").append(queueName);
            }
            if (memory != null) {
                spec.append(" -l mem_free=").append(memory);
            }
            if (minCPUs > 0) {
                spec.append(" -pe threaded ").append(minCPUs);
            }
            return spec.toString();
        }
    }
}
