/*
 * Holds the logging levels that a transporter host can be set to.
 */
package com.company.product.api.services.transporter.dto;

public class TransporterHostDto {

    public enum LOGGING_LEVEL { AUTO, DEBUG }
}
