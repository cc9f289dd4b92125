/*
 * Records the outcome of validating one object: the object, the extent it was checked against and
 * the error messages. The result is valid exactly when there are no messages.
 */
package org.veltelix.glk.elvira.flu;

import java.util.ArrayList;
import java.util.List;

import org.veltelix.glk.Extent;
import org.veltelix.glk.elvira.ValidationResult;

public class DefaultValidationResult<T> implements ValidationResult<T> {
    private T sample;
    private List<String> errors = new ArrayList<String>();
    private Extent extent;

    public DefaultValidationResult(Extent extent, T sample, List<String> errors) {
        this.sample = sample;
        this.extent = extent;
        // The errors are copied, so later changes to the caller's list do not reach this result.
        this.errors.addAll(errors);
    }

    @Override
    public List<String> getErrors() {
        return errors;
    }

    @Override
    public T getReference() {
        return sample;
    }

    @Override
    public boolean isValid() {
        return (errors.size() == 0);
    }

    @Override
    public Extent getExtent() { return extent; }
}
