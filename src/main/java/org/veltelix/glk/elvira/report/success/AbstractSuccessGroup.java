/*
 * Gives every success group equality and hashing based on its four Success values: both
 * directions, forward only, reverse only and neither. Subclasses only have to implement the four
 * getters.
 */
package org.veltelix.glk.elvira.report.success;

import org.veltelix.jillion.core.util.ObjectsUtil;

public abstract class AbstractSuccessGroup implements SuccessGroup {

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier fold, with 0 for a null Success, over the same four values
        // that equals compares, so equal groups hash alike.
        final int prime = 31;
        int result = 1;
        result = prime
                * result
                + ((getSuccessInBothDirections() == null) ? 0
                        : getSuccessInBothDirections().hashCode());
        result = prime
                * result
                + ((getSuccessInForwardButNotReverse() == null) ? 0
                        : getSuccessInForwardButNotReverse().hashCode());
        result = prime
                * result
                + ((getSuccessInNeitherDirection() == null) ? 0
                        : getSuccessInNeitherDirection().hashCode());
        result = prime
                * result
                + ((getSuccessInReverseButNotForward() == null) ? 0
                        : getSuccessInReverseButNotForward().hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Any SuccessGroup can compare equal, not only subclasses of this class, as long as all
        // four Success values are equal, with two nulls counting as equal.
        if (!(obj instanceof SuccessGroup)) {
            return false;
        }
        SuccessGroup other = (SuccessGroup) obj;
        return ObjectsUtil.nullSafeEquals(getSuccessInBothDirections(), other.getSuccessInBothDirections())
                &&
               ObjectsUtil.nullSafeEquals(getSuccessInForwardButNotReverse(), other.getSuccessInForwardButNotReverse())
               &&
               ObjectsUtil.nullSafeEquals(getSuccessInNeitherDirection(), other.getSuccessInNeitherDirection())
               &&
               ObjectsUtil.nullSafeEquals(getSuccessInReverseButNotForward(), other.getSuccessInReverseButNotForward())
                ;

    }

    
}
