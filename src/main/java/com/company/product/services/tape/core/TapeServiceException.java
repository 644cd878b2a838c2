/*
 * Root checked exception of the tape services, holding only a message.
 */
package com.company.product.services.tape.core;

public class TapeServiceException extends Exception {

    public TapeServiceException(String message) {
        super(message);
    }
}
