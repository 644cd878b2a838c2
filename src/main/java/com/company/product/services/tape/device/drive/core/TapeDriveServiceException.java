/*
 * Marks a tape service failure as one of a standalone drive, carrying only a message.
 */
package com.company.product.services.tape.device.drive.core;

import com.company.product.services.tape.core.TapeServiceException;

public class TapeDriveServiceException extends TapeServiceException {

    public TapeDriveServiceException(String message) {
        super(message);
    }
}
