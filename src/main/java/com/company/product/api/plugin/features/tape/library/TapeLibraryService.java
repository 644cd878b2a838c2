/*
 * Declares the calls a library plugin serves: two calls move a cartridge between a slot and a
 * drive, and three work on the cartridge in a named drive. The scan and erase requests and all
 * responses extend their standalone-drive counterparts, so the drive logic carries over with an
 * added drive identifier.
 */
package com.company.product.api.plugin.features.tape.library;

import com.company.product.api.plugin.features.tape.TapeException;
import com.company.product.api.plugin.features.tape.library.call.EraseCartridgeRequest;
import com.company.product.api.plugin.features.tape.library.call.GetDriveInfoRequest;
import com.company.product.api.plugin.features.tape.library.call.GetDriveInfoResponse;
import com.company.product.api.plugin.features.tape.library.call.MoveCartridgeRequest;
import com.company.product.api.plugin.features.tape.library.call.ScanCartridgeRequest;
import com.company.product.api.plugin.features.tape.library.call.ScanCartridgeResponse;

/** What a tape library plugin does for one library: moves between its slots and drives, and work in a drive. */
public interface TapeLibraryService {

    /**
     * loadCartridge and unloadCartridge take the same request type, a slot index and a drive, so
     * the method called alone sets which way the move goes.
     */
    void loadCartridge(MoveCartridgeRequest request) throws TapeException;

    void unloadCartridge(MoveCartridgeRequest request) throws TapeException;

    GetDriveInfoResponse getDriveInfo(GetDriveInfoRequest request) throws TapeException;

    ScanCartridgeResponse scanCartridge(ScanCartridgeRequest request) throws TapeException;

    void eraseCartridge(EraseCartridgeRequest request) throws TapeException;
}
