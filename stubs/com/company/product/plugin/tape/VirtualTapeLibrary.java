/*
 * Stand-in for the tape library plugin: a virtual library whose numbered slots and drives hold
 * cartridges in memory. A load or unload moves a cartridge between a slot and a drive; drive info,
 * scan and erase work in each drive as in the virtual standalone drive.
 */
package com.company.product.plugin.tape;

import java.util.HashMap;
import java.util.Map;

import com.company.product.api.plugin.features.tape.TapeConstants;
import com.company.product.api.plugin.features.tape.TapeException;
import com.company.product.api.plugin.features.tape.library.TapeLibraryService;
import com.company.product.api.plugin.features.tape.library.call.EraseCartridgeRequest;
import com.company.product.api.plugin.features.tape.library.call.GetDriveInfoRequest;
import com.company.product.api.plugin.features.tape.library.call.GetDriveInfoResponse;
import com.company.product.api.plugin.features.tape.library.call.MoveCartridgeRequest;
import com.company.product.api.plugin.features.tape.library.call.ScanCartridgeRequest;
import com.company.product.api.plugin.features.tape.library.call.ScanCartridgeResponse;
import com.company.product.api.plugin.features.tape.model.PluginTapeDriveIdentifier;

public class VirtualTapeLibrary implements TapeLibraryService {

    private final Map<Integer, VirtualTapeCartridge> slots = new HashMap<>();
    private final Map<Integer, VirtualTapeDrive> drives = new HashMap<>();

    public VirtualTapeLibrary(int driveCount) {
        for (int i = 0; i < driveCount; i++) {
            drives.put(i, new VirtualTapeDrive());
        }
    }

    /** Puts the cartridge into the slot. */
    public void insert(int slotIndex, VirtualTapeCartridge cartridge) {
        slots.put(slotIndex, cartridge);
    }

    public VirtualTapeDrive drive(int index) {
        return drives.get(index);
    }

    @Override
    public void loadCartridge(MoveCartridgeRequest request) throws TapeException {
        VirtualTapeDrive drive = drive(request.getDrive());
        if (drive.loaded != null) {
            throw new TapeException().setReason(TapeConstants.REASON.TAPE_DRIVE_FULL);
        }
        VirtualTapeCartridge cartridge = slots.remove(request.getSlotIndex());
        if (cartridge == null) {
            throw new TapeException().setReason(TapeConstants.REASON.MEDIA_SLOT_EMPTY);
        }
        drive.insert(cartridge);
    }

    @Override
    public void unloadCartridge(MoveCartridgeRequest request) throws TapeException {
        VirtualTapeDrive drive = drive(request.getDrive());
        if (slots.containsKey(request.getSlotIndex())) {
            throw new TapeException().setReason(TapeConstants.REASON.MEDIA_SLOT_FULL);
        }
        slots.put(request.getSlotIndex(), drive.loaded());
        drive.insert(null);
    }

    @Override
    public GetDriveInfoResponse getDriveInfo(GetDriveInfoRequest request) throws TapeException {
        return new GetDriveInfoResponse(drive(request.getDrive()).getDriveInfo(null).getCartridge());
    }

    @Override
    public ScanCartridgeResponse scanCartridge(ScanCartridgeRequest request) throws TapeException {
        com.company.product.api.plugin.features.tape.drive.call.ScanCartridgeResponse scan = drive(request.getDrive()).scanCartridge(request);
        return new ScanCartridgeResponse(scan.getCartridge(), scan.getBackupObjects());
    }

    @Override
    public void eraseCartridge(EraseCartridgeRequest request) throws TapeException {
        drive(request.getDrive()).eraseCartridge(request);
    }

    private VirtualTapeDrive drive(PluginTapeDriveIdentifier identifier) throws TapeException {
        VirtualTapeDrive drive = drives.get(identifier.getIndex());
        if (drive == null) {
            throw new TapeException().setReason(TapeConstants.REASON.TAPE_DRIVE_NOT_REPORTED);
        }
        return drive;
    }
}
