package com.company.product.services.tape.device.library.core.call;

import com.company.product.services.tape.cartridge.core.model.TapeCartridge;
import com.company.product.services.tape.core.call.ErrorInfoRequest;

/** A move of a cartridge from its slot into the library's drive with this index. */
public class LoadTapeCartridgeRequest {

    private final TapeCartridge tapeCartridge;
    private final int driveIndex;
    private final ErrorInfoRequest.ACTION action;
    private boolean moveIssued;

    private LoadTapeCartridgeRequest(TapeCartridge tapeCartridge, int driveIndex, ErrorInfoRequest.ACTION action) {
        this.tapeCartridge = tapeCartridge;
        this.driveIndex = driveIndex;
        this.action = action;
    }

    /** A load made as a step of the action on the cartridge, whose failures it reports. */
    public static LoadTapeCartridgeRequest createRequestForOperation(TapeCartridge tapeCartridge, int driveIndex,
                                                                     ErrorInfoRequest.ACTION action) {
        return new LoadTapeCartridgeRequest(tapeCartridge, driveIndex, action);
    }

    public TapeCartridge getTapeCartridge() {
        return tapeCartridge;
    }

    public int getDriveIndex() {
        return driveIndex;
    }

    public ErrorInfoRequest.ACTION getAction() {
        return action;
    }

    /** True once the move was sent to the library, whether or not it went through. */
    public boolean isMoveIssued() {
        return moveIssued;
    }

    public void setMoveIssued(boolean moveIssued) {
        this.moveIssued = moveIssued;
    }
}
