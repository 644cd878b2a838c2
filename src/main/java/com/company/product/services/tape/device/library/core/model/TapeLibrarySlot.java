package com.company.product.services.tape.device.library.core.model;

import javax.persistence.Entity;

import com.company.product.services.tape.core.model.TapeCartridgeContainer;

@Entity
public class TapeLibrarySlot extends TapeCartridgeContainer {
}
