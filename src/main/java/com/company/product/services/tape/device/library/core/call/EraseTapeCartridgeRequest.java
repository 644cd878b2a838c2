package com.company.product.services.tape.device.library.core.call;

import com.company.product.services.tape.cartridge.core.model.TapeCartridge;

/** An erase of a cartridge in a library, as of one in a standalone drive. */
public class EraseTapeCartridgeRequest extends com.company.product.services.tape.device.drive.core.call.EraseTapeCartridgeRequest {

    public EraseTapeCartridgeRequest(TapeCartridge tapeCartridge, ERASE_TYPE eraseType, boolean skipLocking) {
        super(tapeCartridge, eraseType, skipLocking);
    }
}
