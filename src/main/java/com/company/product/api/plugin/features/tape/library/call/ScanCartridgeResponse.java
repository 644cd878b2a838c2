package com.company.product.api.plugin.features.tape.library.call;

import java.util.List;

import com.company.product.services.tape.cartridge.core.model.TapeCartridge;

/** The scan of a cartridge in the library's drive, as a standalone drive reports it. */
public class ScanCartridgeResponse extends com.company.product.api.plugin.features.tape.drive.call.ScanCartridgeResponse {

    public ScanCartridgeResponse(TapeCartridge cartridge, List<String> backupObjects) {
        super(cartridge, backupObjects);
    }
}
