/*
 * Stand-in for the tape drive plugin: a virtual standalone drive that holds one inserted cartridge in
 * memory. Drive info reports it, a scan reads its backup objects (stopping when asked) and an erase
 * clears it.
 */
package com.company.product.plugin.tape;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.company.product.api.plugin.features.tape.TapeConstants;
import com.company.product.api.plugin.features.tape.TapeException;
import com.company.product.api.plugin.features.tape.drive.TapeDriveService;
import com.company.product.api.plugin.features.tape.drive.call.EraseCartridgeRequest;
import com.company.product.api.plugin.features.tape.drive.call.GetDriveInfoRequest;
import com.company.product.api.plugin.features.tape.drive.call.GetDriveInfoResponse;
import com.company.product.api.plugin.features.tape.drive.call.ScanCartridgeRequest;
import com.company.product.api.plugin.features.tape.drive.call.ScanCartridgeResponse;

public class VirtualTapeDrive implements TapeDriveService {

    VirtualTapeCartridge loaded;

    /** Puts the cartridge into the drive in place of the one there. */
    public void insert(VirtualTapeCartridge cartridge) {
        loaded = cartridge;
    }

    @Override
    public GetDriveInfoResponse getDriveInfo(GetDriveInfoRequest request) {
        return new GetDriveInfoResponse(loaded == null ? null : loaded.read());
    }

    @Override
    public ScanCartridgeResponse scanCartridge(ScanCartridgeRequest request) throws TapeException {
        VirtualTapeCartridge cartridge = loaded();
        if (!Objects.equals(cartridge.uuid, request.getUuid())) {
            throw new TapeException("the loaded cartridge has header " + cartridge.uuid + ", not " + request.getUuid());
        }
        List<String> read = new ArrayList<>();
        for (String backupObject : cartridge.backupObjects) {
            if (request.getStopCheckCallback().getAsBoolean()) {
                break;
            }
            read.add(backupObject);
            request.getProgressListener().accept(read.size() * 100 / cartridge.backupObjects.size());
        }
        return new ScanCartridgeResponse(cartridge.read(), read);
    }

    @Override
    public void eraseCartridge(EraseCartridgeRequest request) throws TapeException {
        VirtualTapeCartridge cartridge = loaded();
        if (!cartridge.barcode.equals(request.getCartridge().getBarcode())) {
            throw new TapeException("the loaded cartridge is " + cartridge.barcode + ", not " + request.getCartridge());
        }
        cartridge.erase(request.getEraseType());
    }

    VirtualTapeCartridge loaded() throws TapeException {
        if (loaded == null) {
            throw new TapeException().setReason(TapeConstants.REASON.TAPE_DRIVE_EMPTY);
        }
        return loaded;
    }
}
