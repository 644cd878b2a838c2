/*
 * Updates stored cartridges after scans, erases and failures, and locks them by inventory id.
 * Every update ends in updateStatus, which sets the status and saves through GenericRepository, so
 * each change is one save of the same instance.
 */
package com.company.product.services.tape.cartridge.core;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.company.product.api.plugin.features.tape.model.PluginTapeCartridgeIdentifier;
import com.company.product.services.core.dao.GenericRepository;
import com.company.product.services.i18n.Lang;
import com.company.product.services.inventory.core.type.InventoryTypeService;
import com.company.product.services.tape.cartridge.core.exception.TapeCartridgeBusyException;
import com.company.product.services.tape.cartridge.core.model.TapeCartridge;
import com.company.product.services.util.lock.LockService;
import com.company.product.services.util.lock.LockServiceException;
import com.company.product.services.util.lock.LockingConstants;
import com.company.product.services.util.lock.model.LockContainer;
import com.company.product.services.util.lock.model.LockOwner;

/** The stored cartridges: their status, locks and what the last scan or erase left on them. */
@Service
public class TapeCartridgeService {

    @Autowired
    private GenericRepository gr;

    @Autowired
    private LockService lockService;

    public TapeCartridge updateStatus(TapeCartridge cartridge, TapeCartridge.TAPE_CARTRIDGE_STATUS status) {
        cartridge.setStatus(status);
        // gr.save returns its argument, so callers get the same instance back.
        return gr.save(cartridge);
    }

    public LockContainer lockExclusiveAndExceptionIfNotGranted(TapeCartridge cartridge, LockOwner owner,
                                                               LockingConstants.LOCK_REASON reason, boolean bindToThread)
            throws TapeCartridgeBusyException {
        try {
            // The lock key is the inventory id, for example "<entity class name>:42";
            // Hibernate.getClass in toVid unwraps a proxy, so a proxy and its loaded entity lock
            // the same key.
            return new LockContainer(lockService.lockExclusive(InventoryTypeService.toVid(cartridge), owner, reason));
        } catch (LockServiceException e) {
            // A refused lock becomes a TapeCartridgeBusyException that carries the cartridge name
            // and the lock service's message.
            throw new TapeCartridgeBusyException(Lang.get("services.tape.cartridge.busy", cartridge.getName(), e.getMessage()));
        }
    }

    public PluginTapeCartridgeIdentifier getPluginTapeCartridgeIdentifier(TapeCartridge cartridge) {
        return new PluginTapeCartridgeIdentifier(cartridge.getName(), cartridge.getUuid());
    }

    /** Records an erased cartridge: no backup objects on it any more, online and good. */
    public TapeCartridge eraseCartridge(TapeCartridge cartridge) {
        // The null list and false flag leave the cartridge with no backup objects and marked as
        // not scanned.
        return updateOnScanFinished(cartridge, null, null, false);
    }

    /** Stores the backup objects the scan found; a scan that did not run leaves none and a false flag. */
    public TapeCartridge updateOnScanFinished(TapeCartridge cartridge, TapeCartridge scannedCartridge,
                                              List<String> backupObjects, boolean scanned) {
        // Cleared first, so the list is replaced rather than appended to; a null list leaves it
        // empty.
        cartridge.getBackupObjects().clear();
        if (backupObjects != null) {
            cartridge.getBackupObjects().addAll(backupObjects);
        }
        cartridge.setScanned(scanned);
        // State and status change together and are written in the single save of updateStatus.
        cartridge.setStateInfo(TapeCartridge.TAPE_CARTRIDGE_STATE_INFO.GOOD);
        return updateStatus(cartridge, TapeCartridge.TAPE_CARTRIDGE_STATUS.ONLINE);
    }

    public void updateProtect(Long cartridgeId, boolean writeProtected) {
        // Loaded by id through the current session, then saved with the new flag.
        TapeCartridge cartridge = gr.get(TapeCartridge.class, cartridgeId);
        cartridge.setWriteProtected(writeProtected);
        gr.save(cartridge);
    }

    public TapeCartridge updateOnFailedAction(TapeCartridge cartridge, TapeCartridge.TAPE_CARTRIDGE_STATE_INFO stateInfo) {
        // A failed action still leaves the cartridge ONLINE, and only the state info records the
        // failure.
        cartridge.setStateInfo(stateInfo);
        return updateStatus(cartridge, TapeCartridge.TAPE_CARTRIDGE_STATUS.ONLINE);
    }
}
