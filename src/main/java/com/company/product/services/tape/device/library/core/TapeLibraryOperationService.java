/*
 * Coordinates the locks and the queue entry of an operation on a cartridge in a library. A caller
 * first calls one of the findAndLock methods. These lock the cartridge and its container and, for
 * a cartridge in a slot, a drive, plus that drive's cartridge and a free slot where the drive is
 * loaded. They then record a registration string under a key built from the library id, the
 * cartridge and the operation name. The caller must later pass the same library, cartridge and
 * operation to one of the clear methods, which drops the entry and releases the returned locks.
 * The queue map is shared by every caller of this singleton service.
 */
package com.company.product.services.tape.device.library.core;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.company.product.services.core.model.Identifiable;
import com.company.product.services.core.progress.ProgressListener;
import com.company.product.services.i18n.Lang;
import com.company.product.services.inventory.core.type.InventoryTypeService;
import com.company.product.services.tape.cartridge.core.TapeCartridgeService;
import com.company.product.services.tape.cartridge.core.exception.TapeCartridgeBusyException;
import com.company.product.services.tape.cartridge.core.model.TapeCartridge;
import com.company.product.services.tape.core.model.TapeCartridgeContainer;
import com.company.product.services.tape.device.library.core.exception.TapeLibraryDrivesBusyException;
import com.company.product.services.tape.device.library.core.exception.TapeLibrarySlotsBusyException;
import com.company.product.services.tape.device.library.core.model.TapeLibrary;
import com.company.product.services.tape.device.library.core.model.TapeLibraryDrive;
import com.company.product.services.tape.device.library.core.model.TapeLibrarySlot;
import com.company.product.services.util.lock.LockService;
import com.company.product.services.util.lock.LockServiceException;
import com.company.product.services.util.lock.LockingConstants;
import com.company.product.services.util.lock.model.LockContainer;
import com.company.product.services.util.lock.model.LockOwner;

/** The resources a library operation on a cartridge holds, and the queue entry of each such operation. */
@Service
public class TapeLibraryOperationService {

    /** The registration of each queued operation, by library, cartridge and operation. */
    private final Map<String, String> queue = new ConcurrentHashMap<>();

    @Autowired
    private LockService lockService;
    @Autowired
    private TapeCartridgeService tapeCartridgeService;
    @Autowired
    private TapeLibraryService tapeLibraryService;

    public LockOwner toLockOwner(String name) {
        return new LockOwner(name);
    }

    /**
     * The registration is a fresh random UUID that the caller never sees, so an entry made here
     * can be cleared only by clearOperationInQueue, not by the owned variant.
     */
    public LockContainer findAndLockResourcesForOperation(TapeLibrary library, TapeCartridgeContainer container, LockOwner owner,
            LockingConstants.LOCK_REASON reason, TapeCartridge cartridge, String operation, ProgressListener progressListener)
            throws TapeLibraryServiceException, TapeCartridgeBusyException {
        return findAndLockResourcesForRegisteredOperation(library, container, owner, reason, cartridge, operation,
                progressListener, UUID.randomUUID().toString());
    }

    /**
     * Locks the cartridge and its container and, for a cartridge in a slot, a drive to load it into: an empty
     * one where one is free, else one whose cartridge is locked too, with a free slot to unload that one to.
     */
    public LockContainer findAndLockResourcesForRegisteredOperation(TapeLibrary library, TapeCartridgeContainer container,
            LockOwner owner, LockingConstants.LOCK_REASON reason, TapeCartridge cartridge, String operation,
            ProgressListener progressListener, String queueRegistration) throws TapeLibraryServiceException, TapeCartridgeBusyException {
        // The cartridge is locked first, so a busy cartridge fails the call before any container
        // or drive is touched, and nothing needs releasing because locks is never assigned.
        LockContainer locks = tapeCartridgeService.lockExclusiveAndExceptionIfNotGranted(cartridge, owner, reason, false);
        // Anything thrown after the cartridge lock, checked or not, releases every lock gathered
        // so far before rethrowing. A failed call therefore leaves nothing held, and rethrowing t
        // compiles because the try block can throw only the declared exceptions or unchecked ones.
        try {
            lock(locks, container, owner, reason);
            // Only a cartridge in a slot starts the drive search; a cartridge in any other
            // container gets that container locked and nothing more.
            if (container instanceof TapeLibrarySlot) {
                lockDrive(locks, library, owner, reason);
            }
        } catch (Throwable t) {
            lockService.unlock(locks);
            throw t;
        }
        // The entry is written only once every lock is held. A second call with the same library,
        // cartridge and operation overwrites the earlier registration.
        queue.put(queueKey(library, cartridge, operation), queueRegistration);
        return locks;
    }

    public void clearOperationInQueue(TapeLibrary library, TapeCartridge cartridge, LockContainer locks, String operation) {
        // Removes the entry whoever registered it, and releases the given locks even when no entry
        // was present.
        queue.remove(queueKey(library, cartridge, operation));
        lockService.unlock(locks);
    }

    /** Clears the entry and frees the locks only where the entry is the registration's. */
    public void clearOperationInQueueIfOwned(TapeLibrary library, TapeCartridge cartridge, LockContainer locks,
                                             String operation, String queueRegistration) {
        // ConcurrentHashMap.remove(key, value) deletes atomically and only while the entry still
        // holds this registration. If another call has since overwritten or cleared it, nothing is
        // removed and the given locks stay held.
        if (queue.remove(queueKey(library, cartridge, operation), queueRegistration)) {
            lockService.unlock(locks);
        }
    }

    private void lockDrive(LockContainer locks, TapeLibrary library, LockOwner owner, LockingConstants.LOCK_REASON reason)
            throws TapeLibraryServiceException {
        // getContainers returns the drives already ordered by index.
        List<TapeLibraryDrive> drives = tapeLibraryService.getContainers(library, TapeLibraryDrive.class);
        // Sorting on a boolean puts false first, so empty drives come before loaded ones, and the
        // stable sort keeps index order within each group. For example, drives 0 loaded, 1 empty
        // and 2 empty are tried as 1, 2, 0.
        drives.sort(Comparator.comparing(drive -> drive.getCartridge() != null));
        for (TapeLibraryDrive drive : drives) {
            // Each drive's locks gather in their own container, so a refusal on this drive
            // releases only them, never the cartridge and container locks the caller already
            // holds.
            LockContainer taken = new LockContainer();
            try {
                lock(taken, drive, owner, reason);
                // A loaded drive is usable only if its current cartridge, and a free slot to move
                // that cartridge to, can be locked as well.
                if (drive.getCartridge() != null) {
                    lock(taken, drive.getCartridge(), owner, reason);
                    // Where no free slot can be locked, lockFreeSlot itself releases this drive's
                    // locks before throwing.
                    lockFreeSlot(taken, library, owner, reason);
                }
                // Only a fully locked drive's locks move into the caller's container, and the
                // first such drive ends the search.
                locks.getLocks().addAll(taken.getLocks());
                return;
            } catch (LockServiceException e) {
                lockService.unlock(taken);
            }
        }
        // Reached only when the library has no drives or the attempt on every drive ended in a
        // refused lock.
        throw new TapeLibraryDrivesBusyException(Lang.get("services.tape.alert.drives.are.busy"));
    }

    private void lockFreeSlot(LockContainer locks, TapeLibrary library, LockOwner owner, LockingConstants.LOCK_REASON reason)
            throws TapeLibrarySlotsBusyException {
        // getFreeSlots yields empty normal slots in index order, so the lowest-indexed slot that
        // can be locked wins.
        for (TapeLibrarySlot slot : tapeLibraryService.getFreeSlots(library)) {
            try {
                lock(locks, slot, owner, reason);
                return;
            } catch (LockServiceException e) {
                // used by another operation; try the next one
            }
        }
        // Releases the whole container passed in, which is the drive's own set, so the drive and
        // its cartridge are freed along with this failure.
        lockService.unlock(locks);
        throw new TapeLibrarySlotsBusyException(Lang.get("services.tape.alert.slots.are.busy"));
    }

    private void lock(LockContainer locks, Identifiable item, LockOwner owner, LockingConstants.LOCK_REASON reason) {
        // The entity is turned into its toVid value for the lock service, and the granted lock is
        // appended to the container so it is released with the rest.
        locks.getLocks().add(lockService.lockExclusive(InventoryTypeService.toVid(item), owner, reason));
    }

    private String queueKey(TapeLibrary library, TapeCartridge cartridge, String operation) {
        // For library id 7 and operation "scan", the key is 7/, then the cartridge's toVid value,
        // then /scan.
        return library.getId() + "/" + InventoryTypeService.toVid(cartridge) + "/" + operation;
    }
}
