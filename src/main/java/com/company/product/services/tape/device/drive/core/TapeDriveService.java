/*
 * Gives drive operations the drive a cartridge is assigned to, and takes exclusive locks on a
 * drive through the lock service, keyed by InventoryTypeService.toVid of that drive.
 */
package com.company.product.services.tape.device.drive.core;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.company.product.services.i18n.Lang;
import com.company.product.services.inventory.core.type.InventoryTypeService;
import com.company.product.services.tape.cartridge.core.model.TapeCartridge;
import com.company.product.services.tape.device.drive.core.model.TapeDrive;
import com.company.product.services.util.lock.LockService;
import com.company.product.services.util.lock.LockingConstants;
import com.company.product.services.util.lock.model.LockContainer;
import com.company.product.services.util.lock.model.LockOwner;

/** The stored standalone drives and their locks. */
@Service
public class TapeDriveService {

    @Autowired
    private LockService lockService;

    /** The drive the cartridge is assigned to; a cartridge of no drive is refused. */
    public TapeDrive getByAssignedCartridge(TapeCartridge cartridge) {
        // The check comes before the return, so a caller never receives a null drive; the
        // cartridge's name goes into the localized message.
        if (cartridge.getDrive() == null) {
            throw new IllegalArgumentException(Lang.get("services.tape.cartridge.no.drive", cartridge.getName()));
        }
        return cartridge.getDrive();
    }

    /**
     * Builds a new owner on each call from the given name.
     */
    public LockOwner toLockOwner(String name) {
        return new LockOwner(name);
    }

    public LockContainer lockExclusive(TapeDrive drive, LockOwner owner, LockingConstants.LOCK_REASON reason) {
        // The single granted lock is wrapped in a fresh container so it can be released as a set,
        // as the library operations do with their containers; a refused lock passes the lock
        // service's exception through unchanged.
        return new LockContainer(lockService.lockExclusive(InventoryTypeService.toVid(drive), owner, reason));
    }
}
