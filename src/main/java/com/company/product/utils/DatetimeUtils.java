/*
 * Supplies the current time as a Joda DateTime in the default zone.
 */
package com.company.product.utils;

import org.joda.time.DateTime;

public final class DatetimeUtils {

    private DatetimeUtils() {
    }

    public static DateTime getCurrentDatetime() {
        return DateTime.now();
    }
}
