/*
 * Checked exception that wraps a cause and reuses its message.
 */
package com.company.product.services.transporter.core.exception;

public class TransporterServiceException extends Exception {

    public TransporterServiceException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
