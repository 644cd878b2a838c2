/*
 * Records that a named user erased a cartridge, using event code 307 for a full erase and 308
 * otherwise.
 */
package com.company.product.services.tape.cartridge.core.event;

import com.company.product.services.event.core.model.Event;
import com.company.product.services.tape.cartridge.core.model.TapeCartridge;

public class TapeCartridgeErasedEvent extends Event {

    public TapeCartridgeErasedEvent(TapeCartridge cartridge, boolean full, String userName) {
        super(full ? 307 : 308, cartridge, userName);
    }
}
