/*
 * Sorts success events into bins keyed by the reference of the read extent's first ancestor of the
 * collection extent type. That type is looked up once from the helper when the binner is built,
 * and subclasses supply the listeners that each bin gets.
 */
package org.veltelix.glk.elvira.report.success;

import org.veltelix.glk.ExtentType;
import org.veltelix.glk.elvira.ExtentTypeName;
import org.veltelix.glk.helpers.GLKHelper;

public abstract class AbstractCollectionTypeBinner extends AbstractSuccessListenerBinner {

    
    private final ExtentType extentType;
    public AbstractCollectionTypeBinner(GLKHelper helper, String prefix) {
        super(prefix);
        extentType = helper.getExtentType(ExtentTypeName.COLLECTION);
    }

    @Override
    protected String getBinFor(SuccessEvent successEvent) {
        // No null check is made on the source read, its extent or the ancestor before the
        // reference is read, so each event must come from a read that sits under a collection.
        return successEvent.getSource()
                           .getExtent()
                           .getFirstParentWhoseTypeIs(extentType)
                           .getReference();
    }
}
