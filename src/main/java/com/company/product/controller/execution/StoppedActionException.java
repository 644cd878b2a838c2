package com.company.product.controller.execution;

/** An action that was stopped on request. */
public class StoppedActionException extends RuntimeException {

    public StoppedActionException(String message) {
        super(message);
    }
}
