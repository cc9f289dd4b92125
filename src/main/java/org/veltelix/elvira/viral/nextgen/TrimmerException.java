/*
 * Checked exception for a failed contig trim; it always takes both a message and the underlying
 * cause.
 */
package org.veltelix.elvira.viral.nextgen;

/**
 * Thrown when trimming a contig fails.
 */
public class TrimmerException extends Exception {

    private static final long serialVersionUID = 1L;

    public TrimmerException(String message, Throwable cause) {
        super(message, cause);
    }
}
