/*
 * Marks a tape service failure as one of a tape library, carrying only a message.
 */
package com.company.product.services.tape.device.library.core;

import com.company.product.services.tape.core.TapeServiceException;

public class TapeLibraryServiceException extends TapeServiceException {

    public TapeLibraryServiceException(String message) {
        super(message);
    }
}
