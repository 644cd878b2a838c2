/*
 * Extends the standalone erase request with the library drive that holds the cartridge; cartridge
 * and erase type stay in the parent.
 */
package com.company.product.api.plugin.features.tape.library.call;

import com.company.product.api.plugin.features.tape.TapeConstants;
import com.company.product.api.plugin.features.tape.model.PluginTapeCartridgeIdentifier;
import com.company.product.api.plugin.features.tape.model.PluginTapeDriveIdentifier;

/** An erase as a standalone drive takes it, in this drive of the library. */
public class EraseCartridgeRequest extends com.company.product.api.plugin.features.tape.drive.call.EraseCartridgeRequest {

    private final PluginTapeDriveIdentifier drive;

    public EraseCartridgeRequest(PluginTapeCartridgeIdentifier cartridge, PluginTapeDriveIdentifier drive,
                                 TapeConstants.TAPE_CARTRIDGE_ERASE_TYPE eraseType) {
        super(cartridge, eraseType);
        this.drive = drive;
    }

    public PluginTapeDriveIdentifier getDrive() {
        return drive;
    }

    @Override
    public String toString() {
        // Appends " in drive N" to the parent string, e.g. "<type> erase of BB0002 (header-BB0002)
        // in drive 0".
        return super.toString() + " in " + drive;
    }
}
