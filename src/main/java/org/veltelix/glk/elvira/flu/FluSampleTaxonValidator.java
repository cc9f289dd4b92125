/*
 * Checks that a sample carries a taxon_id attribute and returns one error when it does not.
 */
package org.veltelix.glk.elvira.flu;

import java.util.ArrayList;
import java.util.List;

import org.veltelix.glk.Extent;
import org.veltelix.glk.ExtentAttributeType;
import org.veltelix.glk.elvira.SampleExtent;
import org.veltelix.glk.elvira.Validator;
import org.veltelix.glk.helpers.GLKHelper;

public class FluSampleTaxonValidator implements Validator<DefaultValidationResult<SampleExtent>, SampleExtent> {

    private ExtentAttributeType taxonIdType;
    private static final String MISSING_TAXON_ID = "No entry at NCBI Taxonomy database";

    public FluSampleTaxonValidator(GLKHelper helper) {
        // The attribute type is resolved once, at construction.
        this.taxonIdType = helper.getExtentAttributeType("taxon_id");
    }

    @Override
    public DefaultValidationResult<SampleExtent> validate(Extent extent, SampleExtent toBeValidated) {
        List<String> errors = new ArrayList<String>();
        checkForTaxonId(toBeValidated, errors);

        // The passed extent is ignored: the sample serves as both the extent and the reference of
        // the result.
        return new DefaultValidationResult<SampleExtent>(toBeValidated, toBeValidated, errors);

    }

    private void checkForTaxonId(SampleExtent toBeValidated,
                                 List<String> errors) {
        // Only absence is checked, so any value passes.
        if (toBeValidated.getAttribute(taxonIdType) == null) {
            errors.add(MISSING_TAXON_ID);
        }
    }
}
