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
