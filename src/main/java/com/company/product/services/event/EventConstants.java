/*
 * Names where a logged event comes from; TAPE is the only source.
 */
package com.company.product.services.event;

public interface EventConstants {

    enum SOURCE { TAPE }
}
