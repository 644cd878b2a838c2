/*
 * Builds the event for a cartridge scan that has succeeded: the constructor adds the fixed code
 * 311 and passes it on to AbstractTapeJobEvent, with the cartridge, operation UUID, initiator and
 * account unchanged.
 */
package com.company.product.services.tape.device.library.core.event.activity;

import com.company.product.services.authentication.model.AccountInfo;
import com.company.product.services.core.request.AbstractRequest;
import com.company.product.services.event.core.model.AbstractTapeJobEvent;
import com.company.product.services.tape.cartridge.core.model.TapeCartridge;

public class TapeLibraryScanCartridgeSucceededEvent extends AbstractTapeJobEvent {

    public TapeLibraryScanCartridgeSucceededEvent(TapeCartridge cartridge, String operationUuid,
            AbstractRequest.INITIATOR initiator, AccountInfo initiatorUser) {
        super(311, cartridge, operationUuid, initiator, initiatorUser);
    }
}
