/*
 * An object with a stored id, which InventoryTypeService.toVid appends to the type name.
 */
package com.company.product.services.core.model;

public interface Identifiable {

    Long getId();
}
