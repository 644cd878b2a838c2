package com.company.product.utils;

public final class StringUtils {

    private StringUtils() {
    }

    /** The object's text for a log line; "null" for none. */
    public static String toString(Object object) {
        return String.valueOf(object);
    }
}
