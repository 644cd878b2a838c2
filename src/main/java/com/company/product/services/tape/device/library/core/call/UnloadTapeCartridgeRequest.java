package com.company.product.services.tape.device.library.core.call;

import com.company.product.services.tape.cartridge.core.model.TapeCartridge;
import com.company.product.services.tape.core.call.ErrorInfoRequest;
import com.company.product.services.tape.device.library.core.model.TapeLibrarySlot;

/** A move of a cartridge from its drive into the slot, or into a free slot where none is given. */
public class UnloadTapeCartridgeRequest {

    private final TapeCartridge tapeCartridge;
    private final TapeLibrarySlot slot;
    private final ErrorInfoRequest.ACTION action;

    private UnloadTapeCartridgeRequest(TapeCartridge tapeCartridge, TapeLibrarySlot slot, ErrorInfoRequest.ACTION action) {
        this.tapeCartridge = tapeCartridge;
        this.slot = slot;
        this.action = action;
    }

    /** An unload made as a step of the action on the cartridge, whose failures it reports. */
    public static UnloadTapeCartridgeRequest createRequestForOperation(TapeCartridge tapeCartridge, TapeLibrarySlot slot,
                                                                       ErrorInfoRequest.ACTION action) {
        return new UnloadTapeCartridgeRequest(tapeCartridge, slot, action);
    }

    public TapeCartridge getTapeCartridge() {
        return tapeCartridge;
    }

    public TapeLibrarySlot getSlot() {
        return slot;
    }

    public ErrorInfoRequest.ACTION getAction() {
        return action;
    }
}
