/*
 * Erases a tape cartridge that sits in a tape library, either where it already is in a drive or
 * after moving it from a slot into a locked drive. The run method reattaches the cartridge and
 * finds its container. It registers a unique activity operation, marks the cartridge ERASING and,
 * unless locking is skipped, locks resources and moves cartridges so the target ends up in the
 * drive. It then calls the library plugin's erase with calibration retries, updates the cartridge
 * model, refreshes its header and emits success events. Any failure becomes error state, events
 * and a TapeLibraryServiceException, and the finally block passes operation and queue cleanup to
 * runCleanup.
 */
package com.company.product.services.tape.device.library.core.operation;

import com.company.product.api.plugin.features.tape.TapeConstants;
import com.company.product.api.plugin.features.tape.library.TapeLibraryService;
import com.company.product.api.plugin.features.tape.library.call.EraseCartridgeRequest;
import com.company.product.api.plugin.features.tape.library.call.GetDriveInfoRequest;
import com.company.product.api.plugin.features.tape.library.call.GetDriveInfoResponse;
import com.company.product.api.plugin.features.tape.model.PluginTapeDriveIdentifier;
import com.company.product.services.core.facade.DtoHelperService;
import com.company.product.services.core.model.Identifiable;
import com.company.product.services.core.progress.ProgressListener;
import com.company.product.services.event.EventConstants;
import com.company.product.services.i18n.Lang;
import com.company.product.services.inventory.core.InventoryUtils;
import com.company.product.services.inventory.core.type.InventoryTypeService;
import com.company.product.services.tape.cartridge.core.TapeCartridgeServiceException;
import com.company.product.services.tape.cartridge.core.event.TapeCartridgeErasedEvent;
import com.company.product.services.tape.cartridge.core.model.TapeCartridge;
import com.company.product.services.tape.core.TapeCalibrationRetry;
import com.company.product.services.tape.core.call.AbstractTapeDeviceRequest;
import com.company.product.services.tape.core.call.ErrorInfoRequest;
import com.company.product.services.tape.core.call.ErrorInfoResponse;
import com.company.product.services.tape.core.model.TapeCartridgeContainer;
import com.company.product.services.tape.core.operation.model.TapeActivityOperation;
import com.company.product.services.tape.device.library.core.TapeLibraryServiceException;
import com.company.product.services.tape.device.library.core.call.EraseTapeCartridgeRequest;
import com.company.product.services.tape.device.library.core.call.LoadTapeCartridgeRequest;
import com.company.product.services.tape.device.library.core.call.UnloadTapeCartridgeRequest;
import com.company.product.services.tape.device.library.core.event.activity.TapeLibraryEraseCartridgeFailedEvent;
import com.company.product.services.tape.device.library.core.event.activity.TapeLibraryEraseCartridgeStartedEvent;
import com.company.product.services.tape.device.library.core.event.activity.TapeLibraryEraseCartridgeSucceededEvent;
import com.company.product.services.tape.device.library.core.exception.TapeLibraryMoveCartridgeException;
import com.company.product.services.tape.device.library.core.model.TapeLibrary;
import com.company.product.services.tape.device.library.core.model.TapeLibraryDrive;
import com.company.product.services.tape.device.library.core.model.TapeLibrarySlot;
import com.company.product.services.util.lock.LockingConstants;
import com.company.product.services.util.lock.model.LockContainer;
import com.company.product.services.util.lock.model.LockOwner;
import com.company.product.services.util.lock.model.LockResult;
import com.company.product.services.util.logging.Options;
import com.company.product.services.util.operation.exception.DuplicateOperationException;
import com.company.product.utils.CommonUtils;
import com.company.product.utils.DatetimeUtils;
import com.company.product.utils.StringUtils;
import com.company.product.utils.Utils;

import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.Seconds;
import org.springframework.stereotype.Component;

@Component("LibraryEraseTapeCartridgeOperation")
public class EraseTapeCartridgeOperation extends AbstractTapeLibraryOperation {
    /**
     * 7200 seconds is two hours, the limit given to the calibration retry around the plugin erase;
     * at the 15 second poll interval below, that is 480 intervals.
     */
    private static final int TAPE_DRIVE_READY_TIMEOUT_SEC = 7200;
    private static final int TAPE_DRIVE_READY_POLL_INTERVAL_SEC = 15;

    /**
     * Runs one erase end to end and reports every failure inside the try block as a
     * TapeLibraryServiceException carrying only the alert text. Failures before the try, such as a
     * cartridge that does not reattach or the library lookup, escape unwrapped, with no failure
     * event and no cleanup.
     */
    public void run(EraseTapeCartridgeRequest request) throws TapeLibraryServiceException, TapeCartridgeServiceException {
        DateTime startDate = DatetimeUtils.getCurrentDatetime();

        LockContainer locks = null;
        TapeCartridge cartridge = gr.reattach(request.getTapeCartridge());
        if (cartridge == null) {
            throw new IllegalArgumentException(Lang.get("common.no.item"));
        }
        TapeLibrary library = tapeLibraryService.getByAssignedCartridge(cartridge);
        TapeLibraryDrive drive = null;
        TapeLibrarySlot slot = null;
        TapeCartridge occupiedCartridge = null;
        String cartridgeName = CommonUtils.getNoneOnEmptyName(cartridge);
        // One random id shared by the started, succeeded and failed events, so that listeners can
        // match them to this run.
        String operationUuid = UUID.randomUUID().toString();
        TapeActivityOperation operation = null;
        // Becomes true only after registerUnique returns. The catch block uses it to decide
        // whether the ERASING status must be undone, and the cleanup uses it to decide whether the
        // queue entry is this run's to clear.
        boolean operationRegistered = false;
        // A FULL erase takes the ERASE_TAPE_CARTRIDGE lock reason, and any other erase type takes
        // MARK_AS_FREE_TAPE_CARTRIDGE; the flag is also passed to the erased event.
        final boolean isFull = AbstractTapeDeviceRequest.ERASE_TYPE.FULL == request.getEraseType();
        try {

            alerter.l7info(Options.prefixedBy(library, cartridge), "services.tape.cartridge.erase.starts", request.getEraseType(), request.getInitiator(), StringUtils.toString(cartridge));

            // The container is the drive or slot that currently holds the cartridge; none means
            // the cartridge is not in the library.
            TapeCartridgeContainer container = tapeLibraryService.getContainerByInsertedCartridge(cartridge);
            if (container == null) {
                throw new TapeLibraryServiceException(Lang.get("services.tape.cartridge.offline"));
            }

            // A cartridge already in a drive is erased in place, so no load is needed later; the
            // slot stays null, which also skips the final unload.
            if (container instanceof TapeLibraryDrive) {
                drive = (TapeLibraryDrive) container;
            }

            ProgressListener progressListener = getProgressListener();
            operation = new TapeActivityOperation(operationUuid, Lang.get("services.tape.cartridge.erase.operation", cartridgeName), cartridge, TapeActivityOperation.TYPE.ERASE, progressListener);
            // Registration is keyed by the cartridge's vid, and the status change to ERASING
            // happens only after it succeeds.
            operationService.registerUnique(InventoryTypeService.toVid(cartridge), operation);
            operationRegistered = true;
            cartridge = tapeCartridgeService.updateStatus(cartridge, TapeCartridge.TAPE_CARTRIDGE_STATUS.ERASING);
            alerter.eventInfo(EventConstants.SOURCE.TAPE, new TapeLibraryEraseCartridgeStartedEvent(cartridge, operationUuid, request.getInitiator(), request.getInitiatorUser()));

            LockOwner lockOwner = tapeLibraryOperationService.toLockOwner(Lang.get("services.tape.cartridge.erase.lock.owner"));
            LockingConstants.LOCK_REASON lockReason = isFull ? LockingConstants.LOCK_REASON.ERASE_TAPE_CARTRIDGE : LockingConstants.LOCK_REASON.MARK_AS_FREE_TAPE_CARTRIDGE;

            // When locking is skipped, locks stays null and no cartridge is moved here.
            if (!request.isSkipLocking()) {
                // A request that holds a queue registration locks through the registered-operation
                // variant, so the locks are tied to that queue entry.
                if (request.hasQueueRegistration()) {
                    locks = tapeLibraryOperationService.findAndLockResourcesForRegisteredOperation(library, container, lockOwner, lockReason, cartridge, "erase", null, request.getQueueRegistration());
                } else {
                    locks = tapeLibraryOperationService.findAndLockResourcesForOperation(library, container, lockOwner, lockReason, cartridge, "erase", null);
                }
                alerter.l7info(Options.prefixedBy(library, cartridge), "services.tape.cartridge.erase.locks.info", CommonUtils.toStringCollection(locks.getLocks()));
                // Sorts the locked resources by type. A slot other than the cartridge's own is the
                // free slot, a locked drive replaces the drive variable, and a cartridge other
                // than the one being erased is the one currently in that drive.
                if (container instanceof TapeLibrarySlot) {
                    slot = (TapeLibrarySlot) container;
                    TapeLibrarySlot freeSlot = null;
                    for (LockResult lockResult : locks.getLocks()) {
                        Identifiable identifiable = (Identifiable) InventoryUtils.get(gr, InventoryTypeService.toVid(lockResult.getType(), lockResult.getId()));
                        if (identifiable instanceof TapeLibrarySlot) {
                            if (!identifiable.getId().equals(slot.getId())) {
                                freeSlot = (TapeLibrarySlot) identifiable;
                            }
                        } else if (identifiable instanceof TapeLibraryDrive) {
                            drive = (TapeLibraryDrive) identifiable;
                        } else if (identifiable instanceof TapeCartridge) {
                            if (!identifiable.getId().equals(cartridge.getId())) {
                                occupiedCartridge = (TapeCartridge) identifiable;
                            }
                        }
                    }
                    // if the locked drive is free, load the cartridge into it;
                    // otherwise first unload the cartridge occupying the drive into the free slot
                    if (occupiedCartridge == null) {
                        loadTapeCartridgeOperation.run(LoadTapeCartridgeRequest.createRequestForOperation(cartridge, drive.getIndex(), ErrorInfoRequest.ACTION.ERASE));
                    } else {
                        // The occupying cartridge goes to the locked free slot with the SCAN
                        // action before the target is loaded.
                        unloadTapeCartridgeOperation.run(UnloadTapeCartridgeRequest.createRequestForOperation(occupiedCartridge, freeSlot, ErrorInfoRequest.ACTION.SCAN));
                        //reattach drive because unload operation made updates to its tape cartridge
                        drive = gr.reattach(drive);
                        loadTapeCartridgeOperation.run(LoadTapeCartridgeRequest.createRequestForOperation(cartridge, drive.getIndex(), ErrorInfoRequest.ACTION.ERASE));
                    }
                }
            }

            EraseCartridgeRequest eraseCartridgeRequest = new EraseCartridgeRequest(tapeCartridgeService.getPluginTapeCartridgeIdentifier(cartridge), tapeLibraryPluginService.getPluginTapeDriveIdentifier(drive), DtoHelperService.convertTo(TapeConstants.TAPE_CARTRIDGE_ERASE_TYPE.class, request.getEraseType()));
            alerter.l7info(Options.prefixedBy(library, drive, cartridge), "services.tape.cartridge.erase.request", StringUtils.toString(eraseCartridgeRequest));
            TapeLibraryService pluginLibraryService = tapeLibraryPluginService.getPluginTapeLibraryService(library.getId());
            // drive and cartridge are reassigned elsewhere in this method, so the lambdas below
            // capture these effectively final copies.
            TapeLibraryDrive eraseDrive = drive; //final referenced for lambda
            TapeCartridge erasingCartridge = cartridge; //final referenced for lambda
            // The plugin erase is retried while the drive calibrates, within the timeout and poll
            // interval above. Each wait logs a calibrating message, and Thread::sleep is used for
            // the pause.
            TapeCalibrationRetry.runWithCalibrationRetry(
                    () -> pluginLibraryService.eraseCartridge(eraseCartridgeRequest),
                    null,
                    TAPE_DRIVE_READY_TIMEOUT_SEC,
                    TAPE_DRIVE_READY_POLL_INTERVAL_SEC,
                    () -> alerter.l7info(Options.prefixedBy(library, eraseDrive, erasingCartridge), "services.tape.cartridge.erase.calibrating", TAPE_DRIVE_READY_POLL_INTERVAL_SEC),
                    Thread::sleep
            );

            // The model-side erase runs only after the plugin erase returned without throwing.
            cartridge = tapeCartridgeService.eraseCartridge(cartridge);

            // Refreshing the header from drive info is best effort: any error is logged and
            // swallowed, so a completed erase is never reported as failed.
            try {
                PluginTapeDriveIdentifier pluginDriveIdentifier = tapeLibraryPluginService.getPluginTapeDriveIdentifier(drive);
                GetDriveInfoRequest driveInfoReq = new GetDriveInfoRequest(pluginDriveIdentifier);
                alerter.l7info(Options.prefixedBy(library, drive, cartridge), "services.tape.library.get.drive.info.requests", StringUtils.toString(driveInfoReq));
                GetDriveInfoResponse driveInfoRes = pluginLibraryService.getDriveInfo(driveInfoReq);
                alerter.l7info(Options.prefixedBy(library, drive, cartridge), "services.tape.library.get.drive.info.response", StringUtils.toString(driveInfoRes));
                tapeCartridgeDiscoverService.updateCartridgeHeader(cartridge, driveInfoRes.getCartridge(), true);
            } catch (Throwable t) {
                alerter.error(t);
            }

            alerter.eventInfo(EventConstants.SOURCE.TAPE, new TapeLibraryEraseCartridgeSucceededEvent(cartridge, operationUuid, request.getInitiator(), request.getInitiatorUser()));
            // This event carries the cartridge object from the request rather than the updated
            // one, together with the name of the logged-in user.
            alerter.eventInfo(EventConstants.SOURCE.TAPE, new TapeCartridgeErasedEvent(request.getTapeCartridge(), isFull, authenticationService.getLoggedUser().getName()));

            // The duration is the whole seconds between startDate and now.
            alerter.l7info(Options.prefixedBy(library, drive, cartridge), "services.tape.cartridge.erase.finished", request.getEraseType(), Seconds.secondsBetween(startDate, DatetimeUtils.getCurrentDatetime()).getSeconds(), StringUtils.toString(cartridge));

            try {
                //If the operation is called directly from some UI but not from Job, unload the tape
                if (drive != null && request.getJob() == null && slot != null) {
                    if (TapeLibrarySlot.TYPE.MAIL_SLOT == slot.getType()) {
                        slot = null; //move to empty slot to not leave tape outside
                    }
                    unloadTapeCartridgeOperation.run(UnloadTapeCartridgeRequest.createRequestForOperation(cartridge, slot, ErrorInfoRequest.ACTION.ERASE));
                    // reattach drive because unload operation made updates to its tape cartridge
                    drive = gr.reattach(drive);
                }
            } catch (Throwable t) {
                alerter.error(t);
            }

        } catch (Throwable t) {
            // Catches every Throwable, including Errors, so that each failure produces a failed
            // event and a wrapped exception.
            alerter.l7error(Options.prefixedBy(library, drive, cartridge), "services.tape.cartridge.erase.failed", Utils.getDescription(t));
            alerter.error(t);
            String failedReason = "";
            // For a duplicate operation, the status goes back to ONLINE only if this run had
            // already registered and set ERASING; if registration itself failed, the status was
            // never changed. No error state or alarm is recorded in this case.
            if (t instanceof DuplicateOperationException) {
                if (operationRegistered) {
                    cartridge = tapeCartridgeService.updateStatus(cartridge, TapeCartridge.TAPE_CARTRIDGE_STATUS.ONLINE);
                }
                failedReason = Utils.getDescription(t);
            } else {
                // Any other failure is turned into an alert text and an alarm, and the cartridge's
                // state is updated from them. A write-protect failure also marks the cartridge
                // protected, and a failed cartridge move raises no cartridge alarm.
                ErrorInfoResponse errorInfo = getErrorInfo(t, request.getJob(), library, drive, null, cartridge, ErrorInfoRequest.ACTION.ERASE);
                failedReason = errorInfo.getAlert();
                TapeCartridge.TAPE_CARTRIDGE_STATE_INFO failedGeneralStateInfo = getGeneralState(t, errorInfo.getAlarm());
                cartridge = tapeCartridgeService.updateOnFailedAction(cartridge, failedGeneralStateInfo);
                if (isFailedByWriteProtected(t)) {
                    tapeCartridgeService.updateProtect(cartridge.getId(), true);
                }
                if (!(t instanceof TapeLibraryMoveCartridgeException)) {
                    createCartridgeAlarm(failedGeneralStateInfo, errorInfo.getAlarm(), getAlarmSource(request.getJob()));
                }
            }
            alerter.eventInfo(EventConstants.SOURCE.TAPE, new TapeLibraryEraseCartridgeFailedEvent(cartridge, operationUuid, failedReason, request.getInitiator(), request.getInitiatorUser()));
            // Only the failure reason text is carried over; the original throwable is not chained
            // as the cause.
            throw new TapeLibraryServiceException(failedReason);
        } finally {
            // Effectively final snapshots of the current values, taken here because the cleanup
            // lambdas cannot capture variables that are reassigned.
            final TapeActivityOperation runOperation = operation;
            final TapeLibrary runLibrary = library;
            final TapeCartridge runCartridge = cartridge;
            final LockContainer runLocks = locks;
            final boolean runRegistered = operationRegistered;
            runCleanup(
                    () -> operationService.unregister(runOperation),
                    () -> {
                        // With a queue registration, the entry is cleared only if this run owns
                        // it; without one, it is cleared only if this run got as far as
                        // registering its operation.
                        if (request.hasQueueRegistration()) {
                            tapeLibraryOperationService.clearOperationInQueueIfOwned(runLibrary, runCartridge, runLocks, "erase", request.getQueueRegistration());
                        } else if (runRegistered) {
                            tapeLibraryOperationService.clearOperationInQueue(runLibrary, runCartridge, runLocks, "erase");
                        }
                    }
            );
        }

    }

}
