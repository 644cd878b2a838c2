/*
 * A library failure with only a message, so callers can catch this case apart from other library
 * failures.
 */
package com.company.product.services.tape.device.library.core.exception;

import com.company.product.services.tape.device.library.core.TapeLibraryServiceException;

public class TapeLibraryDrivesBusyException extends TapeLibraryServiceException {

    public TapeLibraryDrivesBusyException(String message) {
        super(message);
    }
}
