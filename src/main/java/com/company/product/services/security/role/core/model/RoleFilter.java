package com.company.product.services.security.role.core.model;

import java.util.Map;

/** The columns a role listing may be sorted by, each mapped to its HQL expression. */
public final class RoleFilter {

    private static final Map<String, String> SORTABLE = Map.of(
            "name", "role.name",
            "numberUsers", "count(user.id)",
            "tenantName", "tenant.name",
            "tenantType", "role.tenantType",
            "type", "role.type");

    private RoleFilter() {
    }

    public static Map<String, String> getSortableMap() {
        return SORTABLE;
    }
}
