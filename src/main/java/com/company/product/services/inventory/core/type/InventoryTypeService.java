package com.company.product.services.inventory.core.type;

import org.hibernate.Hibernate;

import com.company.product.services.core.model.Identifiable;

public final class InventoryTypeService {

    private InventoryTypeService() {
    }

    /** The inventory id of a stored item: its type and its id. */
    public static String toVid(Identifiable item) {
        return toVid(Hibernate.getClass(item).getName(), item.getId());
    }

    public static String toVid(String type, Long id) {
        return type + ":" + id;
    }
}
