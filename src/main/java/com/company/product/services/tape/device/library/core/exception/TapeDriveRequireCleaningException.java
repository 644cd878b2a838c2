/*
 * A library failure that carries the container it concerns as well as its message, so a handler
 * can find out through getDrive which drive to act on.
 */
package com.company.product.services.tape.device.library.core.exception;

import com.company.product.services.tape.core.model.TapeCartridgeContainer;
import com.company.product.services.tape.device.library.core.TapeLibraryServiceException;

public class TapeDriveRequireCleaningException extends TapeLibraryServiceException {

    /**
     * Kept as the constructor received it; nothing checks it, so it may be null.
     */
    private final TapeCartridgeContainer drive;

    public TapeDriveRequireCleaningException(String message, TapeCartridgeContainer drive) {
        super(message);
        this.drive = drive;
    }

    public TapeCartridgeContainer getDrive() {
        return drive;
    }
}
