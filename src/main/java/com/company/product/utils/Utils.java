package com.company.product.utils;

public final class Utils {

    private Utils() {
    }

    /** The throwable's message, or its type where it has none. */
    public static String getDescription(Throwable t) {
        return t.getMessage() != null ? t.getMessage() : t.getClass().getSimpleName();
    }
}
