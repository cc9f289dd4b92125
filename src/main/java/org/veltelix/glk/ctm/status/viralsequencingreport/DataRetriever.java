/*
 * Reads one typed value from an extent through DBHelpers, and reports whether that value is
 * absent.
 */
package org.veltelix.glk.ctm.status.viralsequencingreport;

import org.veltelix.glk.Extent;

public interface DataRetriever<DATA_STORE_TYPE> {
    DATA_STORE_TYPE retrieveData(DBHelpers helpers, Extent extent) throws ValidationException;
    boolean isMissing(DBHelpers helpers, Extent toValidate);
}
