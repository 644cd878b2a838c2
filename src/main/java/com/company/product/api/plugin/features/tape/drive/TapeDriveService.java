/*
 * Declares the three calls a standalone drive plugin serves: read what is loaded, scan the loaded
 * cartridge with progress and stop hooks, and erase it. Each call reports failure as a
 * TapeException.
 */
package com.company.product.api.plugin.features.tape.drive;

import com.company.product.api.plugin.features.tape.TapeException;
import com.company.product.api.plugin.features.tape.drive.call.EraseCartridgeRequest;
import com.company.product.api.plugin.features.tape.drive.call.GetDriveInfoRequest;
import com.company.product.api.plugin.features.tape.drive.call.GetDriveInfoResponse;
import com.company.product.api.plugin.features.tape.drive.call.ScanCartridgeRequest;
import com.company.product.api.plugin.features.tape.drive.call.ScanCartridgeResponse;

/** What a tape drive plugin does for one standalone drive. */
public interface TapeDriveService {

    GetDriveInfoResponse getDriveInfo(GetDriveInfoRequest request) throws TapeException;

    /**
     * The request names the cartridge by header uuid; the response returns the cartridge as read
     * plus its backup objects.
     */
    ScanCartridgeResponse scanCartridge(ScanCartridgeRequest request) throws TapeException;

    void eraseCartridge(EraseCartridgeRequest request) throws TapeException;
}
