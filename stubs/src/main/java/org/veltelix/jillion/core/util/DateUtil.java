// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.core.util;

import java.util.Date;

/** Date helpers. */
public final class DateUtil {
    private DateUtil() {
    }

    public static Date getCurrentDate() {
        return new Date();
    }
}
