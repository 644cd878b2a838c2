package com.company.product.services.tape.core.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;

/** A place that holds a cartridge: a library's drive or slot. */
@Entity
@Inheritance
public abstract class TapeCartridgeContainer {

    @Id
    @GeneratedValue
    private Long id;

    private int index;

    public Long getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public String toString() {
        return String.valueOf(index);
    }
}
