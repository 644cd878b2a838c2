package com.company.product.utils;

import java.util.Date;

public final class DatetimeUtils {

    private DatetimeUtils() {
    }

    public static Date getCurrentDatetime() {
        return new Date();
    }
}
