/*
 * Checked tape service failure that carries only a message and extends TapeServiceException
 * directly, not TapeCartridgeServiceException.
 */
package com.company.product.services.tape.cartridge.core.exception;

import com.company.product.services.tape.core.TapeServiceException;

public class TapeCartridgeBusyException extends TapeServiceException {

    public TapeCartridgeBusyException(String message) {
        super(message);
    }
}
