/*
 * Checks before a scan that the cartridge a drive reports is the one the store expects, and checks
 * after it that the scan read that cartridge. On success the stored cartridge takes the reported
 * header uuid. A mismatch marks the stored cartridge ONLINE through TapeCartridgeService before
 * the exception is thrown.
 */
package com.company.product.services.tape.cartridge.core;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.company.product.api.plugin.features.tape.TapeConstants;
import com.company.product.services.core.dao.GenericRepository;
import com.company.product.services.i18n.Lang;
import com.company.product.services.tape.cartridge.core.exception.TapeCartridgeDiffIdentifierException;
import com.company.product.services.tape.cartridge.core.model.TapeCartridge;
import com.company.product.services.tape.device.core.model.Drive;
import com.company.product.services.tape.device.core.model.TapeDevice;

/** Compares the cartridge a drive reports with the stored one, and takes over its header. */
@Service
public class TapeCartridgeDiscoverService {

    @Autowired
    private GenericRepository gr;

    @Autowired
    private TapeCartridgeService tapeCartridgeService;

    /** Refuses an empty drive, an unreadable identity and another cartridge; else stores the reported header. */
    public TapeCartridge checkAndUpdateBeforeScanning(TapeDevice device, Drive drive, TapeCartridge cartridge, TapeCartridge reported)
            throws TapeCartridgeServiceException {
        // A null report is refused as not loaded, and the message names the cartridge and the
        // device.
        if (reported == null) {
            throw new TapeCartridgeServiceException(Lang.get("services.tape.cartridge.not.loaded", cartridge.getName(), device.getName()));
        }
        // Checked before the names, so an unreadable identity never reaches the comparison.
        if (reported.getIdentityReadOutcome() == TapeConstants.IDENTITY_READ_OUTCOME.UNREADABLE) {
            throw new TapeCartridgeServiceException(Lang.get("services.tape.cartridge.identity.unreadable", cartridge.getName()));
        }
        // Names must match, with two nulls counting as equal, and uuids count as different only
        // when both are known. Stored A1/u1 against reported A1/u2 is refused, while stored A1
        // without a uuid against reported A1/u7 passes and stores u7.
        if (!Objects.equals(reported.getName(), cartridge.getName())
                || cartridge.getUuid() != null && reported.getUuid() != null && !cartridge.getUuid().equals(reported.getUuid())) {
            // The status is saved before the exception is thrown.
            tapeCartridgeService.updateStatus(cartridge, TapeCartridge.TAPE_CARTRIDGE_STATUS.ONLINE);
            throw new TapeCartridgeDiffIdentifierException(Lang.get("services.tape.cartridge.diff.identifier",
                    device.getName(), reported.getName(), reported.getUuid(), cartridge.getName(), cartridge.getUuid()));
        }
        return updateCartridgeHeader(cartridge, reported, true);
    }

    public void checkScannedCartridgeWasRead(TapeDevice device, Drive drive, TapeCartridge cartridge, TapeCartridge scanned)
            throws TapeCartridgeServiceException {
        // A null scan result, or a uuid unlike the stored one, is refused; two null uuids count as
        // equal.
        if (scanned == null || !Objects.equals(scanned.getUuid(), cartridge.getUuid())) {
            throw new TapeCartridgeServiceException(Lang.get("services.tape.cartridge.not.read", cartridge.getName(), device.getName()));
        }
    }

    /** Takes the header uuid of the reported cartridge; nothing changes where none is reported. */
    public TapeCartridge updateCartridgeHeader(TapeCartridge cartridge, TapeCartridge reported, boolean save) {
        if (reported != null) {
            // The reported uuid is copied even when null, which clears the stored one; with save
            // false the caller must persist it.
            cartridge.setUuid(reported.getUuid());
            if (save) {
                gr.save(cartridge);
            }
        }
        return cartridge;
    }
}
