/*
 * Runs each DRMAA job as a local child process under an id taken from a counter, and keeps it
 * until wait reaps it. control records the id as terminated before killing the process, so wait
 * reports a signal rather than an exit; wait then drops both records, so each id can be waited on
 * only once.
 */
package standin.drmaa;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.ggf.drmaa.AlreadyActiveSessionException;
import org.ggf.drmaa.DeniedByDrmException;
import org.ggf.drmaa.DrmaaException;
import org.ggf.drmaa.ExitTimeoutException;
import org.ggf.drmaa.InternalException;
import org.ggf.drmaa.InvalidJobException;
import org.ggf.drmaa.JobInfo;
import org.ggf.drmaa.JobTemplate;
import org.ggf.drmaa.NoActiveSessionException;
import org.ggf.drmaa.Session;
import org.ggf.drmaa.SimpleJobTemplate;
import org.ggf.drmaa.Version;

/**
 * Stand-in for a Grid Engine DRMAA session: each submitted job runs as a
 * local process (remote command and arguments) in the job's working
 * directory, its output going to this program's stdout and stderr; the
 * native specification (project, queue, memory, CPUs) is only reported.
 * Supports init/exit, job templates, runJob, wait (for one job id) and
 * control TERMINATE. Selected as described in {@link LocalSessionFactory}.
 */
public class LocalSession implements Session {

    private boolean active;
    private int nextJobId = 1;
    private final Map<String, Process> processes = new HashMap<String, Process>();
    private final Set<String> terminated = new HashSet<String>();

    @Override
    public synchronized void init(String contact) throws DrmaaException {
        if (active) {
            throw new AlreadyActiveSessionException();
        }
        active = true;
    }

    @Override
    public synchronized void exit() throws DrmaaException {
        checkActive();
        active = false;
    }

    private synchronized void checkActive() throws NoActiveSessionException {
        if (!active) {
            throw new NoActiveSessionException();
        }
    }

    @Override
    public JobTemplate createJobTemplate() throws DrmaaException {
        checkActive();
        return new SimpleJobTemplate();
    }

    @Override
    public void deleteJobTemplate(JobTemplate jt) throws DrmaaException {
        checkActive();
    }

    @Override
    public String runJob(JobTemplate jt) throws DrmaaException {
        checkActive();
        List<String> commandLine = new ArrayList<String>();
        commandLine.add(jt.getRemoteCommand());
        if (jt.getArgs() != null) {
            for (Object arg : jt.getArgs()) {
                commandLine.add(arg.toString());
            }
        }
        ProcessBuilder builder = new ProcessBuilder(commandLine).inheritIO();
        if (jt.getWorkingDirectory() != null) {
            builder.directory(new File(jt.getWorkingDirectory()));
        }
        String jobId;
        synchronized (this) {
            jobId = String.valueOf(nextJobId++);
            try {
                processes.put(jobId, builder.start());
            } catch (IOException e) {
                throw new DeniedByDrmException("job " + jobId + " could not start: " + e.getMessage());
            }
        }
        System.err.printf("[standin.drmaa] job %s started: %s (in %s; %s)%n", jobId,
                commandLine, builder.directory(), jt.getNativeSpecification());
        return jobId;
    }

    /**
     * Waits up to timeout seconds ({@link #TIMEOUT_WAIT_FOREVER} for no limit)
     * for the job to end. An interrupt ends the wait with
     * ExitTimeoutException, the thread's interrupt flag set.
     */
    @Override
    public JobInfo wait(String jobId, long timeout) throws DrmaaException {
        // Only a real job id works here: DRMAA's JOB_IDS_SESSION_ANY, which waits for any job of
        // the session, matches no process and gives InvalidJobException.
        checkActive();
        Process process;
        synchronized (this) {
            process = processes.get(jobId);
        }
        if (process == null) {
            throw new InvalidJobException("no job " + jobId);
        }
        try {
            if (timeout == TIMEOUT_WAIT_FOREVER) {
                process.waitFor();
            } else if (!process.waitFor(timeout, TimeUnit.SECONDS)) {
                throw new ExitTimeoutException("job " + jobId + " is still running");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ExitTimeoutException("interrupted while waiting for job " + jobId);
        }
        boolean signaled;
        synchronized (this) {
            processes.remove(jobId);
            signaled = terminated.remove(jobId);
        }
        if (signaled) {
            System.err.printf("[standin.drmaa] job %s terminated%n", jobId);
        } else {
            System.err.printf("[standin.drmaa] job %s exited with status %d%n", jobId, process.exitValue());
        }
        return new LocalJobInfo(jobId, signaled, process.exitValue());
    }

    /** Only {@link #TERMINATE}: the job's process and its children are killed. */
    @Override
    public void control(String jobId, int action) throws DrmaaException {
        checkActive();
        if (action != TERMINATE) {
            throw new InternalException("the stand-in grid only supports TERMINATE");
        }
        Process process;
        synchronized (this) {
            process = processes.get(jobId);
            if (process == null) {
                throw new InvalidJobException("no job " + jobId);
            }
            terminated.add(jobId);
        }
        process.descendants().forEach(ProcessHandle::destroy);
        process.destroy();
    }

    @Override
    public List runBulkJobs(JobTemplate jt, int start, int end, int incr) throws DrmaaException {
        throw new InternalException("not supported by the stand-in grid");
    }

    @Override
    public void synchronize(List jobIds, long timeout, boolean dispose) throws DrmaaException {
        throw new InternalException("not supported by the stand-in grid");
    }

    @Override
    public int getJobProgramStatus(String jobId) throws DrmaaException {
        throw new InternalException("not supported by the stand-in grid");
    }

    @Override
    public String getContact() {
        return "";
    }

    @Override
    public Version getVersion() {
        return new Version(1, 0);
    }

    @Override
    public String getDrmSystem() {
        return "local processes (stand-in)";
    }

    @Override
    public String getDrmaaImplementation() {
        return "standin.drmaa";
    }

    private static final class LocalJobInfo implements JobInfo {

        private final String jobId;
        private final boolean signaled;
        private final int exitStatus;

        LocalJobInfo(String jobId, boolean signaled, int exitStatus) {
            this.jobId = jobId;
            this.signaled = signaled;
            this.exitStatus = exitStatus;
        }

        @Override
        public String getJobId() {
            return jobId;
        }

        @Override
        public Map getResourceUsage() {
            return Collections.emptyMap();
        }

        @Override
        public boolean hasExited() {
            return !signaled;
        }

        @Override
        public int getExitStatus() {
            if (signaled) {
                throw new IllegalStateException("job " + jobId + " did not exit");
            }
            return exitStatus;
        }

        @Override
        public boolean hasSignaled() {
            return signaled;
        }

        @Override
        public String getTerminatingSignal() {
            return signaled ? "SIGTERM" : null;
        }

        @Override
        public boolean hasCoreDump() {
            return false;
        }

        @Override
        public boolean wasAborted() {
            return false;
        }
    }
}
