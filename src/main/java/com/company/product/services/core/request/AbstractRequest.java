/*
 * Base request type that names whether a user or the system started it.
 */
package com.company.product.services.core.request;

public abstract class AbstractRequest {

    public enum INITIATOR { USER, SYSTEM }
}
