package com.company.product.services.tape.cartridge.core.exception;

import com.company.product.services.tape.cartridge.core.TapeCartridgeServiceException;

/** The drive reports another cartridge than the stored one. */
public class TapeCartridgeDiffIdentifierException extends TapeCartridgeServiceException {

    public TapeCartridgeDiffIdentifierException(String message) {
        super(message);
    }
}
