/*
 * Names the library drive to query by its index; unlike the scan and erase requests, it does not
 * extend the standalone drive request.
 */
package com.company.product.api.plugin.features.tape.library.call;

import com.company.product.api.plugin.features.tape.model.PluginTapeDriveIdentifier;

public class GetDriveInfoRequest {

    private final PluginTapeDriveIdentifier drive;

    public GetDriveInfoRequest(PluginTapeDriveIdentifier drive) {
        this.drive = drive;
    }

    public PluginTapeDriveIdentifier getDrive() {
        return drive;
    }

    @Override
    public String toString() {
        return "GetDriveInfoRequest of " + drive;
    }
}
