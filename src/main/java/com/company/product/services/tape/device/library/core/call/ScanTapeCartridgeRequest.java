/*
 * Carries a scan of a cartridge in a library; like the standalone drive's scan request, it only
 * hands the cartridge to the base request.
 */
package com.company.product.services.tape.device.library.core.call;

import com.company.product.services.tape.cartridge.core.model.TapeCartridge;
import com.company.product.services.tape.core.call.AbstractTapeDeviceRequest;

public class ScanTapeCartridgeRequest extends AbstractTapeDeviceRequest {

    public ScanTapeCartridgeRequest(TapeCartridge tapeCartridge) {
        super(tapeCartridge);
    }
}
