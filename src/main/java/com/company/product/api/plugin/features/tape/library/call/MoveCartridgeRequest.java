/*
 * Holds one slot index and one drive identifier for loadCartridge and unloadCartridge; it has no
 * toString of its own, so it prints with Object's default.
 */
package com.company.product.api.plugin.features.tape.library.call;

import com.company.product.api.plugin.features.tape.model.PluginTapeDriveIdentifier;

/** A move between the slot with this index and the drive. */
public class MoveCartridgeRequest {

    private final int slotIndex;
    private final PluginTapeDriveIdentifier drive;

    public MoveCartridgeRequest(int slotIndex, PluginTapeDriveIdentifier drive) {
        this.slotIndex = slotIndex;
        this.drive = drive;
    }

    public int getSlotIndex() {
        return slotIndex;
    }

    public PluginTapeDriveIdentifier getDrive() {
        return drive;
    }
}
