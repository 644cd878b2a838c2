/*
 * An empty request for a standalone drive's loaded-cartridge info.
 */
package com.company.product.api.plugin.features.tape.drive.call;

public class GetDriveInfoRequest {

    @Override
    public String toString() {
        return "GetDriveInfoRequest";
    }
}
