package com.company.product.api.plugin.features.tape.library.call;

import com.company.product.api.plugin.features.tape.model.PluginTapeDriveIdentifier;

/** A scan as a standalone drive takes it, in this drive of the library. */
public class ScanCartridgeRequest extends com.company.product.api.plugin.features.tape.drive.call.ScanCartridgeRequest {

    private final PluginTapeDriveIdentifier drive;

    public ScanCartridgeRequest(String uuid, PluginTapeDriveIdentifier drive) {
        super(uuid);
        this.drive = drive;
    }

    public PluginTapeDriveIdentifier getDrive() {
        return drive;
    }

    @Override
    public String toString() {
        return super.toString() + " in " + drive;
    }
}
