package com.company.product.services.tape.device.core.model;

/** A tape drive, standalone or in a library. */
public interface Drive {
}
