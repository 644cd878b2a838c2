/*
 * A persisted slot container that adds a type, which is NORMAL unless set otherwise.
 */
package com.company.product.services.tape.device.library.core.model;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

import com.company.product.services.tape.core.model.TapeCartridgeContainer;

@Entity
public class TapeLibrarySlot extends TapeCartridgeContainer {

    public enum TYPE { NORMAL, MAIL_SLOT }

    /**
     * Stored by constant name, so renaming a constant leaves existing rows holding a name that no
     * longer maps; the setter accepts null.
     */
    @Enumerated(EnumType.STRING)
    private TYPE type = TYPE.NORMAL;

    public TYPE getType() {
        return type;
    }

    public void setType(TYPE type) {
        this.type = type;
    }
}
