/*
 * Declares a validator chain that checks one value against an extent and returns its results.
 */
package org.veltelix.glk.elvira.flu;

import java.util.List;

import org.veltelix.glk.Extent;
import org.veltelix.glk.elvira.ValidationResult;

public interface ValidationPipeline<T>  {

    List<ValidationResult<T>> validate(Extent targetExtentType, T attributeValue);
}
