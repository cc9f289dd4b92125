package org.veltelix.glk.ctm.status.reporter;

import java.io.IOException;

import org.veltelix.glk.ctm.status.StatusReport;

/**
 * {@code StatusReporter} is used to display
 * a StatusReport.
 * @param <E>
 * @see StatusReport
 */
public interface StatusReporter<E extends Enum<E>> {

    /**
     * Writes the whole report; IOException comes from the underlying output.
     */
    public void report(StatusReport<E> statusReport) throws IOException;
}
