package com.company.product.api.plugin.features.tape.library.call;

import com.company.product.services.tape.cartridge.core.model.TapeCartridge;

/** The cartridge loaded in the library's drive, as a standalone drive reports it. */
public class GetDriveInfoResponse extends com.company.product.api.plugin.features.tape.drive.call.GetDriveInfoResponse {

    public GetDriveInfoResponse(TapeCartridge cartridge) {
        super(cartridge);
    }
}
