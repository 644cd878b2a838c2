/*
 * Immutable pairing of the cartridge to erase and the erase type, handed to a drive plugin's
 * eraseCartridge; the library variant extends it with a drive.
 */
package com.company.product.api.plugin.features.tape.drive.call;

import com.company.product.api.plugin.features.tape.TapeConstants;
import com.company.product.api.plugin.features.tape.model.PluginTapeCartridgeIdentifier;

public class EraseCartridgeRequest {

    private final PluginTapeCartridgeIdentifier cartridge;
    private final TapeConstants.TAPE_CARTRIDGE_ERASE_TYPE eraseType;

    public EraseCartridgeRequest(PluginTapeCartridgeIdentifier cartridge, TapeConstants.TAPE_CARTRIDGE_ERASE_TYPE eraseType) {
        this.cartridge = cartridge;
        this.eraseType = eraseType;
    }

    public PluginTapeCartridgeIdentifier getCartridge() {
        return cartridge;
    }

    public TapeConstants.TAPE_CARTRIDGE_ERASE_TYPE getEraseType() {
        return eraseType;
    }

    @Override
    public String toString() {
        // Gives the type, then " erase of ", then the identifier as barcode (uuid), e.g. "<type>
        // erase of AA0001 (header-1)".
        return eraseType + " erase of " + cartridge;
    }
}
