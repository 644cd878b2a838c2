package com.company.product.services.core.dao;

import java.util.Map;

public final class FilterUtils {

    private FilterUtils() {
    }

    /** Resolves a requested sort column through the map; one outside the map falls back to the default. */
    public static String validateAndResolveSortColumn(Map<String, String> sortable, String requested, String defaultColumn) {
        String column = requested == null ? null : sortable.get(requested);
        return column != null ? column : sortable.getOrDefault(defaultColumn, defaultColumn);
    }
}
