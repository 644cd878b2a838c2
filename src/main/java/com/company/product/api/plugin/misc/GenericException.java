/*
 * A checked exception that always takes a message and a cause.
 */
package com.company.product.api.plugin.misc;

public class GenericException extends Exception {

    public GenericException(String message, Throwable cause) {
        super(message, cause);
    }
}
