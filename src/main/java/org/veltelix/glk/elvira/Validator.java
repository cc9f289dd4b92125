/*
 * Gives a single method that checks an object against its extent and returns a result type chosen
 * by the implementation.
 */
package org.veltelix.glk.elvira;

import org.veltelix.glk.Extent;

/**
 * Validates objects of type T that belong to an Extent.
 * @param <R> the kind of result given back.
 * @param <T> the kind of object validated.
 */
public interface Validator<R extends ValidationResult<T>, T> {
    R validate(Extent extentReference, T toBeValidated);
}
