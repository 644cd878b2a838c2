/*
 * A library failure with only a message; the move operations throw it when the plugin rejects a
 * move or the cartridge is elsewhere.
 */
package com.company.product.services.tape.device.library.core.exception;

import com.company.product.services.tape.device.library.core.TapeLibraryServiceException;

public class TapeLibraryMoveCartridgeException extends TapeLibraryServiceException {

    public TapeLibraryMoveCartridgeException(String message) {
        super(message);
    }
}
