/*
 * Validates a sample by running a segment pipeline over each current assembly of the sample. Every
 * error from every assembly is merged into one result for the sample.
 */
package org.veltelix.glk.elvira.flu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.veltelix.glk.Assembly;
import org.veltelix.glk.Extent;
import org.veltelix.glk.elvira.SampleExtent;
import org.veltelix.glk.elvira.ValidationResult;
import org.veltelix.glk.elvira.Validator;
import org.veltelix.glk.helpers.GLKHelper;

public class FluSampleSegmentValidator implements
        Validator<DefaultValidationResult<SampleExtent>, SampleExtent> {

    private GLKHelper helper;
    private  ValidationPipeline<Assembly> segmentValidationPipeline;

    public FluSampleSegmentValidator(GLKHelper glkHelper,  ValidationPipeline<Assembly> segmentValidationPipeline){
        this.helper = glkHelper;
        this.segmentValidationPipeline = segmentValidationPipeline;
    }

    @Override
    public DefaultValidationResult<SampleExtent> validate(Extent extentReference, SampleExtent toBeValidated) {
        // Child extents are keyed by description so that an assembly's common name can find its
        // segment. With duplicate descriptions the last child wins, and an assembly with no
        // matching child is validated against null.
        Map<String, Extent> segmentByName = new HashMap<String, Extent>();
        for (Extent segmentExtent: toBeValidated.getChildren()) {
            segmentByName.put(segmentExtent.getDescription(), segmentExtent);
        }
        // The sample's reference must be a decimal integer, because it is the id used to fetch the
        // current assemblies.
        int bacId = Integer.parseInt(toBeValidated.getReference());
        List<String> errors = new ArrayList<String>();
        for (Assembly contig : helper.getCurrentAssembliesFor(bacId)) {
            String segment = contig.getCommonName();
            for (ValidationResult<Assembly> result : segmentValidationPipeline.validate(segmentByName.get(segment), contig)) {
                errors.addAll(result.getErrors());
            }
        }
        return new DefaultValidationResult<SampleExtent>(extentReference, toBeValidated, errors);

    }

}
