/*
 * Runs each added validator over a sample, in the order added, and folds all their errors into a
 * single result.
 */
package org.veltelix.glk.elvira.flu;

import java.util.ArrayList;
import java.util.List;

import org.veltelix.glk.Extent;
import org.veltelix.glk.elvira.SampleExtent;
import org.veltelix.glk.elvira.ValidationResult;
import org.veltelix.glk.elvira.Validator;

public class FluSampleValidationPipeline implements ValidationPipeline<SampleExtent> {

    List<Validator<? extends ValidationResult<SampleExtent>, SampleExtent>> validators =  new ArrayList<Validator<? extends ValidationResult<SampleExtent>, SampleExtent>>();

    public void addValidator( Validator<? extends ValidationResult<SampleExtent>, SampleExtent> validator) {
        validators.add(validator);
    }

    @Override
    public List<ValidationResult<SampleExtent>> validate(Extent extent, SampleExtent toBeValidated) {
        List<String> errors = new ArrayList<String>();
        for (Validator<? extends ValidationResult<SampleExtent>, SampleExtent> validator : validators) {
            // Each validator gets the sample itself as its extent, not the extent passed to this
            // method.
            errors.addAll(validator.validate(toBeValidated, toBeValidated).getErrors());
        }
        List<ValidationResult<SampleExtent>> results = new ArrayList<ValidationResult<SampleExtent>>();
        // The list always holds exactly one result, carrying the passed extent. With no
        // validators, that result is valid.
        results.add(new DefaultValidationResult<SampleExtent>(extent, toBeValidated, errors));
        return results ;

    }

}
