/*
 * Records that an erase in a library failed. It passes code 316 to the job event base with the
 * cartridge, the operation's uuid, the failure reason, the initiator kind and the initiator's
 * account.
 */
package com.company.product.services.tape.device.library.core.event.activity;

import com.company.product.services.authentication.model.AccountInfo;
import com.company.product.services.core.request.AbstractRequest;
import com.company.product.services.event.core.model.AbstractTapeJobEvent;
import com.company.product.services.tape.cartridge.core.model.TapeCartridge;

public class TapeLibraryEraseCartridgeFailedEvent extends AbstractTapeJobEvent {

    public TapeLibraryEraseCartridgeFailedEvent(TapeCartridge cartridge, String operationUuid, String reason,
            AbstractRequest.INITIATOR initiator, AccountInfo initiatorUser) {
        super(316, cartridge, operationUuid, reason, initiator, initiatorUser);
    }
}
