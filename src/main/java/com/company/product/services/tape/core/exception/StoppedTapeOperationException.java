package com.company.product.services.tape.core.exception;

/** A tape operation that was stopped on request. */
public class StoppedTapeOperationException extends RuntimeException {

    public StoppedTapeOperationException(String message) {
        super(message);
    }
}
