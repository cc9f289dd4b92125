/*
 * Declares the steps for assembling a validation pipeline and then retrieving it.
 */
package org.veltelix.glk.elvira.flu;

public interface ValidationPipelineBuilder<T> {

    ValidationPipeline<T> getValidatorPipeline();

    void createNewValidator();

    void addValidators();

}
