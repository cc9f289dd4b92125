/*
 * Sorts success events into bins named by an attribute of the sample that the read belongs to. The
 * sample extent type and the two attribute types are resolved once from the helper in the
 * constructor. For each event, the subtype attribute is used if the sample has one, and the host
 * attribute otherwise.
 */
package org.veltelix.glk.elvira.report.success;

import org.veltelix.glk.Extent;
import org.veltelix.glk.ExtentAttribute;
import org.veltelix.glk.ExtentAttributeType;
import org.veltelix.glk.ExtentType;
import org.veltelix.glk.SequenceRead;
import org.veltelix.glk.elvira.ExtentTypeName;
import org.veltelix.glk.helpers.GLKHelper;

public abstract class AbstractSubtypeTypeBinner extends AbstractSuccessListenerBinner {

    private ExtentAttributeType subtype;
    private ExtentAttributeType hostType;
    private ExtentType sampleType;
    
    public AbstractSubtypeTypeBinner(GLKHelper helper, String prefix) {
        super(prefix);
        sampleType = helper.getExtentType(ExtentTypeName.SAMPLE);
        subtype = helper.getExtentAttributeType("subtype");
        hostType = helper.getExtentAttributeType("host");
    }

    @Override
    protected String getBinFor(SuccessEvent successEvent) {
        SequenceRead source =successEvent.getSource();
        // An event without a source read gets its own NO_READ bin instead of failing.
        if(source ==null){
            return "NO_READ";
        }
        Extent sample = source
                           .getExtent()
                           .getFirstParentWhoseTypeIs(sampleType);
        // The subtype attribute takes precedence, and host is read only when the sample has no
        // subtype attribute at all.
        ExtentAttribute type = sample.getAttribute(subtype);
        if(type==null){
            type=sample.getAttribute(hostType);
        }
        if(type==null){
            return "UNKNOWN";
        }
        // Trimming makes values that differ only by surrounding whitespace share a bin, for
        // example " H3N2 " and "H3N2".
        return type.getValue().trim();
    }
}
