/*
 * A persisted drive container with no fields of its own; move treats a target of this type as a
 * load.
 */
package com.company.product.services.tape.device.library.core.model;

import javax.persistence.Entity;

import com.company.product.services.tape.core.model.TapeCartridgeContainer;
import com.company.product.services.tape.device.core.model.Drive;

@Entity
public class TapeLibraryDrive extends TapeCartridgeContainer implements Drive {
}
