// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.trace;

/** Thrown when a trace file can not be decoded. */
public class TraceDecoderException extends Exception {
    private static final long serialVersionUID = 1L;

    public TraceDecoderException(String message) {
        super(message);
    }

    public TraceDecoderException(String message, Throwable cause) {
        super(message, cause);
    }
}
