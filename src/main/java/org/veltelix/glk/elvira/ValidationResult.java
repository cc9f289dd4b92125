/*
 * Describes what a validation produces: the error list, the validated object and the extent it was
 * checked against. Implementations decide how isValid relates to the errors.
 */
package org.veltelix.glk.elvira;

import java.util.List;

import org.veltelix.glk.Extent;

/**
 * The outcome of validating one object of type T that belongs to an Extent.
 */
public interface ValidationResult<T> {
    /**
     * @return the error messages; empty when valid.
     */
    List<String> getErrors();

    /**
     * @return the object that was validated.
     */
    T getReference();

    boolean isValid();

    /**
     * @return the extent the validated object belongs to.
     */
    Extent getExtent();
}
