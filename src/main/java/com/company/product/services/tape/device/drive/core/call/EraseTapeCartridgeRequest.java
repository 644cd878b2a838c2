/*
 * Carries an erase of a cartridge. The cartridge goes to the base request, while the erase type
 * and a flag to skip locking stay here, fixed at construction. The library's erase request extends
 * this one unchanged.
 */
package com.company.product.services.tape.device.drive.core.call;

import com.company.product.services.tape.cartridge.core.model.TapeCartridge;
import com.company.product.services.tape.core.call.AbstractTapeDeviceRequest;

public class EraseTapeCartridgeRequest extends AbstractTapeDeviceRequest {

    private final ERASE_TYPE eraseType;
    private final boolean skipLocking;

    public EraseTapeCartridgeRequest(TapeCartridge tapeCartridge, ERASE_TYPE eraseType, boolean skipLocking) {
        super(tapeCartridge);
        this.eraseType = eraseType;
        this.skipLocking = skipLocking;
    }

    public ERASE_TYPE getEraseType() {
        return eraseType;
    }

    public boolean isSkipLocking() {
        return skipLocking;
    }
}
