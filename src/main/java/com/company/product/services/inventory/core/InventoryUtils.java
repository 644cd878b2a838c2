package com.company.product.services.inventory.core;

import com.company.product.services.core.dao.GenericRepository;
import com.company.product.services.hypervisor.interfaces.VirtualMachine;
import com.company.product.services.i18n.Lang;

public final class InventoryUtils {

    private InventoryUtils() {
    }

    /** The stored inventory item with this vid; an unknown vid is refused. */
    public static Object getExisting(GenericRepository gr, String vid) {
        Object item = gr.getSingleByAttribute(VirtualMachine.class, null, "vid", vid);
        if (item == null) {
            throw new IllegalArgumentException(Lang.get("common.no.item"));
        }
        return item;
    }

    /** The stored item of an inventory id made by InventoryTypeService.toVid, or null where none is stored. */
    public static Object get(GenericRepository gr, String vid) {
        int split = vid.lastIndexOf(':');
        try {
            return gr.get(Class.forName(vid.substring(0, split)), Long.valueOf(vid.substring(split + 1)));
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(vid, e);
        }
    }
}
