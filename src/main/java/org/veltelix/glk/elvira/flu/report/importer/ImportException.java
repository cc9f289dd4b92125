/*
 * A checked exception carrying only a message, so callers must catch or declare it.
 */
package org.veltelix.glk.elvira.flu.report.importer;

/**
 * Thrown when amplicon success reports cannot be imported.
 */
public class ImportException extends Exception {

    private static final long serialVersionUID = 1L;

    public ImportException(String message) {
        super(message);
    }
}
