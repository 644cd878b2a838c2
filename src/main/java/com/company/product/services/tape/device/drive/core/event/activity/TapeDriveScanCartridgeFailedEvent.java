/*
 * Records that a scan in a standalone drive failed. It passes code 302 to the job event base with
 * the cartridge, the operation's uuid, the failure reason, the initiator kind and the initiator's
 * account.
 */
package com.company.product.services.tape.device.drive.core.event.activity;

import com.company.product.services.authentication.model.AccountInfo;
import com.company.product.services.core.request.AbstractRequest;
import com.company.product.services.event.core.model.AbstractTapeJobEvent;
import com.company.product.services.tape.cartridge.core.model.TapeCartridge;

public class TapeDriveScanCartridgeFailedEvent extends AbstractTapeJobEvent {

    public TapeDriveScanCartridgeFailedEvent(TapeCartridge cartridge, String operationUuid, String reason,
            AbstractRequest.INITIATOR initiator, AccountInfo initiatorUser) {
        super(302, cartridge, operationUuid, reason, initiator, initiatorUser);
    }
}
