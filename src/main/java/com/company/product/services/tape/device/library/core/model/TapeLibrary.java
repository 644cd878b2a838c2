/*
 * A persisted library device that adds nothing to TapeDevice except its own entity type.
 */
package com.company.product.services.tape.device.library.core.model;

import javax.persistence.Entity;

import com.company.product.services.tape.device.core.model.TapeDevice;

@Entity
public class TapeLibrary extends TapeDevice {
}
