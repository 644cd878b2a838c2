/*
 * Immutable result of a plugin scan: the cartridge as read from its header, plus the names of the
 * backup objects found. The library variant subclasses it unchanged.
 */
package com.company.product.api.plugin.features.tape.drive.call;

import java.util.List;

import com.company.product.services.tape.cartridge.core.model.TapeCartridge;

/** The scanned cartridge as its header reads, and the backup objects found on it. */
public class ScanCartridgeResponse {

    private final TapeCartridge cartridge;
    private final List<String> backupObjects;

    public ScanCartridgeResponse(TapeCartridge cartridge, List<String> backupObjects) {
        this.cartridge = cartridge;
        this.backupObjects = backupObjects;
    }

    public TapeCartridge getCartridge() {
        return cartridge;
    }

    public List<String> getBackupObjects() {
        return backupObjects;
    }

    @Override
    public String toString() {
        // e.g. the cartridge's own toString, then ": [web, db]" for two objects.
        return cartridge + ": " + backupObjects;
    }
}
