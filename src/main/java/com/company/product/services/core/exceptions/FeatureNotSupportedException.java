/*
 * Thrown when a requested feature is not supported; it is unchecked.
 */
package com.company.product.services.core.exceptions;

public class FeatureNotSupportedException extends RuntimeException {

    public FeatureNotSupportedException(String message) {
        super(message);
    }
}
