/*
 * Checked failure of a cartridge action that carries only a message up the tape service exception
 * hierarchy.
 */
package com.company.product.services.tape.cartridge.core;

import com.company.product.services.tape.core.TapeServiceException;

public class TapeCartridgeServiceException extends TapeServiceException {

    public TapeCartridgeServiceException(String message) {
        super(message);
    }
}
