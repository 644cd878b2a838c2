/*
 * An event given as a numeric code and its readable description.
 */
package com.company.product.services.event.core.interfaces;

public interface BasicEvent {

    int getCode();

    String getDescription();
}
