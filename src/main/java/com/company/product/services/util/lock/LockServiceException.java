/*
 * Unchecked error for a refused lock or a container without locks.
 */
package com.company.product.services.util.lock;

public class LockServiceException extends RuntimeException {

    public LockServiceException(String message) {
        super(message);
    }
}
