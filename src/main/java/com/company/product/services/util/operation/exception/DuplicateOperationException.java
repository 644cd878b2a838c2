/*
 * Unchecked error for a key that already has a running operation.
 */
package com.company.product.services.util.operation.exception;

public class DuplicateOperationException extends RuntimeException {

    public DuplicateOperationException(String message) {
        super(message);
    }
}
