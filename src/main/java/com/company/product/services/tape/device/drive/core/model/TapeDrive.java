package com.company.product.services.tape.device.drive.core.model;

import javax.persistence.Entity;

import com.company.product.services.tape.device.core.model.Drive;
import com.company.product.services.tape.device.core.model.TapeDevice;

/** A standalone tape drive. */
@Entity
public class TapeDrive extends TapeDevice implements Drive {
}
