package com.company.product.api.plugin.features.tape.drive.call;

import com.company.product.services.tape.cartridge.core.model.TapeCartridge;

/** The cartridge loaded in the drive as its header reads, or null where the drive is empty. */
public class GetDriveInfoResponse {

    private final TapeCartridge cartridge;

    public GetDriveInfoResponse(TapeCartridge cartridge) {
        this.cartridge = cartridge;
    }

    public TapeCartridge getCartridge() {
        return cartridge;
    }

    @Override
    public String toString() {
        return "cartridge: " + cartridge;
    }
}
