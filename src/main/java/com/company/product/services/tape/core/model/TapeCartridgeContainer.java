/*
 * Persistent drive or slot position in a library, identified by its index and referring to at most
 * one cartridge. Subclasses share one table, which is the JPA default for a bare Inheritance
 * annotation.
 */
package com.company.product.services.tape.core.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.ManyToOne;

import com.company.product.services.core.model.Identifiable;
import com.company.product.services.tape.cartridge.core.model.TapeCartridge;
import com.company.product.services.tape.device.library.core.model.TapeLibrary;

/** A place that holds a cartridge: a library's drive or slot. */
@Entity
@Inheritance
public abstract class TapeCartridgeContainer implements Identifiable {

    @Id
    @GeneratedValue
    private Long id;

    /**
     * Zero on a new instance until set, and toString prints it alone, so index 4 shows as 4.
     */
    private int index;

    @ManyToOne
    private TapeLibrary library;

    /** The cartridge inserted here, or null where it is empty. */
    @ManyToOne
    private TapeCartridge cartridge;

    @Override
    public Long getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public TapeLibrary getLibrary() {
        return library;
    }

    public void setLibrary(TapeLibrary library) {
        this.library = library;
    }

    /**
     * Null means the container is empty, so callers must check for null before reading the
     * cartridge's fields.
     */
    public TapeCartridge getCartridge() {
        return cartridge;
    }

    public void setCartridge(TapeCartridge cartridge) {
        this.cartridge = cartridge;
    }

    @Override
    public String toString() {
        return String.valueOf(index);
    }
}
