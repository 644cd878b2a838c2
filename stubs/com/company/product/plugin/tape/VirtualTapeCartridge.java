/*
 * Stand-in for a physical tape cartridge of the virtual drive and library: its barcode, the uuid of
 * the header written on it (none on a blank tape) and the backup objects written on it, in memory.
 */
package com.company.product.plugin.tape;

import java.util.ArrayList;
import java.util.List;

import com.company.product.api.plugin.features.tape.TapeConstants;
import com.company.product.services.tape.cartridge.core.model.TapeCartridge;

public class VirtualTapeCartridge {

    final String barcode;
    String uuid;
    final List<String> backupObjects;

    public VirtualTapeCartridge(String barcode, String uuid, List<String> backupObjects) {
        this.barcode = barcode;
        this.uuid = uuid;
        this.backupObjects = new ArrayList<>(backupObjects);
    }

    /** The cartridge as its header reads. */
    TapeCartridge read() {
        TapeCartridge cartridge = new TapeCartridge();
        cartridge.setName(barcode);
        cartridge.setUuid(uuid);
        return cartridge;
    }

    /** Clears the data; a full erase clears the header too. */
    void erase(TapeConstants.TAPE_CARTRIDGE_ERASE_TYPE type) {
        backupObjects.clear();
        if (type == TapeConstants.TAPE_CARTRIDGE_ERASE_TYPE.FULL) {
            uuid = null;
        }
    }
}
