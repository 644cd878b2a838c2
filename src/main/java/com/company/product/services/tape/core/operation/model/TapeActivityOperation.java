/*
 * A scan or erase operation on one cartridge, carrying the uuid its events share and showing its
 * type before the base operation's text.
 */
package com.company.product.services.tape.core.operation.model;

import com.company.product.services.core.progress.ProgressListener;
import com.company.product.services.tape.cartridge.core.model.TapeCartridge;
import com.company.product.services.util.operation.model.Operation;

/** An operation on a cartridge, with the uuid its events share. */
public class TapeActivityOperation extends Operation {

    public enum TYPE { SCAN, ERASE }

    private final String uuid;
    private final TapeCartridge tapeCartridge;
    private final TYPE type;

    public TapeActivityOperation(String uuid, String title, TapeCartridge tapeCartridge, TYPE type, ProgressListener progressListener) {
        super(title, progressListener);
        this.uuid = uuid;
        this.tapeCartridge = tapeCartridge;
        this.type = type;
    }

    public String getUuid() {
        return uuid;
    }

    public TapeCartridge getTapeCartridge() {
        return tapeCartridge;
    }

    @Override
    public String toString() {
        // Puts the type first, so an erase prints ERASE, then a space, then the base text.
        return type + " " + super.toString();
    }
}
