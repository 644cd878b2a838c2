/*
 * A library failure with only a message; UnloadTapeCartridgeOperation throws it when the library
 * has no free slot to unload into.
 */
package com.company.product.services.tape.device.library.core.exception;

import com.company.product.services.tape.device.library.core.TapeLibraryServiceException;

public class TapeLibrarySlotsBusyException extends TapeLibraryServiceException {

    public TapeLibrarySlotsBusyException(String message) {
        super(message);
    }
}
