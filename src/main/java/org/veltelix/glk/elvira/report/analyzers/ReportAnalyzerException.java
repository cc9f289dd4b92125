package org.veltelix.glk.elvira.report.analyzers;

/**
 * This is a checked exception, so every caller of analyize must handle or declare it. Wrap
 * lower-level causes such as IOException so their stack trace is kept.
 */
public class ReportAnalyzerException extends Exception {

    /**
     * Creates a new <code>ReportAnalyzerException</code> with no
     * message or cause.
     */
    public ReportAnalyzerException() {
    }

    /**
     * Creates a new <code>ReportAnalyzerException</code> with the given
     * exception message.
     *
     * @param message the message associated with this exception.
     */
    public ReportAnalyzerException(String message) {
        super(message);
    }

    /**
     * Creates a new <code>ReportAnalyzerException</code> with the given
     * wrapped exception.
     *
     * @param cause the Throwable that caused this Exception.
     */
    public ReportAnalyzerException(Throwable cause) {
        super(cause);
    }

    /**
     * Creates a new <code>ReportAnalyzerException</code> with the given
     * message and wrapped exception.
     *
     * @param message the message associated with this exception.
     * @param cause   the Throwable that caused this Exception.
     */
    public ReportAnalyzerException(String message, Throwable cause) {
        super(message, cause);
    }
}
