/*
 * Scans one tape cartridge in a library and records what the plugin finds on it. It finds the slot
 * or drive holding the cartridge, registers a unique activity operation, marks the cartridge
 * scanning and locks library resources. If the cartridge sits in a slot, it is moved into the
 * locked drive, and any other cartridge found among the locks is unloaded first. Drive info is
 * then polled with a readiness retry, the plugin scan runs and its result is saved, and a
 * standalone scan returns the cartridge to its slot. Success, stop and failure each emit their own
 * event, and a finally block restores, unregisters and clears the queue through runCleanup.
 */
package com.company.product.services.tape.device.library.core.operation;

import com.company.product.api.plugin.features.tape.TapeConstants;
import com.company.product.api.plugin.features.tape.library.TapeLibraryService;
import com.company.product.api.plugin.features.tape.library.call.GetDriveInfoRequest;
import com.company.product.api.plugin.features.tape.library.call.GetDriveInfoResponse;
import com.company.product.api.plugin.features.tape.library.call.ScanCartridgeRequest;
import com.company.product.api.plugin.features.tape.library.call.ScanCartridgeResponse;
import com.company.product.api.plugin.features.tape.model.PluginTapeDriveIdentifier;
import com.company.product.services.core.model.Identifiable;
import com.company.product.services.core.progress.ProgressListener;
import com.company.product.services.event.EventConstants;
import com.company.product.services.i18n.Lang;
import com.company.product.services.inventory.core.InventoryUtils;
import com.company.product.services.inventory.core.type.InventoryTypeService;
import com.company.product.services.tape.cartridge.core.TapeCartridgeServiceException;
import com.company.product.services.tape.cartridge.core.exception.TapeCartridgeDiffIdentifierException;
import com.company.product.services.tape.cartridge.core.model.TapeCartridge;
import com.company.product.services.tape.core.TapeCalibrationRetry;
import com.company.product.services.tape.core.call.ErrorInfoRequest;
import com.company.product.services.tape.core.call.ErrorInfoResponse;
import com.company.product.services.tape.core.exception.StoppedTapeOperationException;
import com.company.product.services.tape.core.model.TapeCartridgeContainer;
import com.company.product.services.tape.core.operation.model.TapeActivityOperation;
import com.company.product.services.tape.device.library.core.TapeLibraryServiceException;
import com.company.product.services.tape.device.library.core.call.LoadTapeCartridgeRequest;
import com.company.product.services.tape.device.library.core.call.ScanTapeCartridgeRequest;
import com.company.product.services.tape.device.library.core.call.UnloadTapeCartridgeRequest;
import com.company.product.services.tape.device.library.core.event.activity.TapeLibraryScanCartridgeFailedEvent;
import com.company.product.services.tape.device.library.core.event.activity.TapeLibraryScanCartridgeStartedEvent;
import com.company.product.services.tape.device.library.core.event.activity.TapeLibraryScanCartridgeStoppedEvent;
import com.company.product.services.tape.device.library.core.event.activity.TapeLibraryScanCartridgeSucceededEvent;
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
import com.company.product.controller.execution.StoppedActionException;

import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.Seconds;
import org.springframework.stereotype.Component;

@Component("LibraryScanTapeCartridgeOperation")
public class ScanTapeCartridgeOperation extends AbstractTapeLibraryOperation {
    /**
     * Two hours, passed to executeWithReadinessRetry as the limit on waiting for the drive to
     * report the cartridge readable.
     */
    private static final int TAPE_DRIVE_READY_TIMEOUT_SEC = 7200;
    /**
     * Poll interval passed to the retry helper; the same value is shown in both the calibrating
     * and the identity-retry log messages.
     */
    private static final int TAPE_DRIVE_READY_POLL_INTERVAL_SEC = 15;
    /**
     * Attempt count passed to the retry helper for responses whose cartridge identity read outcome
     * is UNREADABLE.
     */
    private static final int IDENTITY_READ_MAX_ATTEMPTS = 2;

    /**
     * Any failure after the null check is logged, turned into status updates, events and alarms,
     * and rethrown as TapeLibraryServiceException carrying only a message.
     */
    public void run(ScanTapeCartridgeRequest request) throws TapeLibraryServiceException, TapeCartridgeServiceException {
        // Start time used to report the scan duration in seconds in the finished message.
        DateTime startDate = DatetimeUtils.getCurrentDatetime();
        LockContainer locks = null;
        // Set only after the cartridge was unloaded back after a successful scan; the finally
        // block skips its own restore when this is true.
        boolean restored = false;

        // A null result is rejected before the try block, so no events, status changes or cleanup
        // happen for it.
        TapeCartridge cartridge = gr.reattach(request.getTapeCartridge());
        if (cartridge == null) {
            throw new IllegalArgumentException(Lang.get("common.no.item"));
        }
        TapeLibrary library = tapeLibraryService.getByAssignedCartridge(cartridge);
        TapeLibraryDrive drive = null;
        TapeLibrarySlot slot = null;
        // Set when the locks include a cartridge other than the one being scanned; that cartridge
        // is unloaded before the load.
        TapeCartridge cartridgeToUnload = null;
        TapeLibrarySlot sourceSlot = null;
        // Where the cartridge goes back after the scan; null when it came from a mail slot, so the
        // unload receives a null target.
        TapeLibrarySlot restoreTarget = null;
        // Kept so the finally block can ask isMoveIssued() and restore the cartridge only if a
        // move was actually started.
        LoadTapeCartridgeRequest loadRequest = null;
        String cartridgeName = CommonUtils.getNoneOnEmptyName(cartridge);
        // Shared by the started, succeeded and failed events so they refer to the same run.
        String operationUuid = UUID.randomUUID().toString();
        TapeActivityOperation operation = null;
        // Becomes true only after registerUnique returns; the catch and finally blocks use it to
        // leave another run's status and queue entry alone.
        boolean operationRegistered = false;
        try {
            TapeCartridgeContainer container = tapeLibraryService.getContainerByInsertedCartridge(cartridge);
            // No container means the cartridge is not inserted anywhere, reported as offline.
            if (container == null) {
                throw new TapeLibraryServiceException(Lang.get("services.tape.cartridge.offline"));
            }
            // A cartridge already in a drive needs no move, so the slot branch below is skipped
            // and drive is set here.
            if (container instanceof TapeLibraryDrive) {
                drive = (TapeLibraryDrive) container;
            }
            alerter.l7info(Options.prefixedBy(library, cartridge), "services.tape.cartridge.scan.starts", request.getInitiator(), StringUtils.toString(cartridge));
            ProgressListener progressListener = getProgressListener();

            operation = new TapeActivityOperation(operationUuid,
                    Lang.get("services.tape.cartridge.scan.operation", cartridgeName), cartridge, TapeActivityOperation.TYPE.SCAN, progressListener);
            operationService.registerUnique(InventoryTypeService.toVid(cartridge), operation);
            operationRegistered = true;

            // Status is set before locking so the cartridge shows as scanning while waiting for
            // resources.
            cartridge = tapeCartridgeService.updateStatus(cartridge, TapeCartridge.TAPE_CARTRIDGE_STATUS.SCANNING);

            LockOwner lockOwner = tapeLibraryOperationService.toLockOwner(Lang.get("services.tape.cartridge.scan.lock.owner"));
            LockingConstants.LOCK_REASON lockReason = LockingConstants.LOCK_REASON.SCAN_TAPE_CARTRIDGE;
            // With a queue registration the locks are taken against that registration; otherwise a
            // plain lock lookup is used.
            locks = request.hasQueueRegistration()
                    ? tapeLibraryOperationService.findAndLockResourcesForRegisteredOperation(library, container, lockOwner, lockReason,
                            cartridge, "scan", progressListener, request.getQueueRegistration())
                    : tapeLibraryOperationService.findAndLockResourcesForOperation(library, container, lockOwner, lockReason,
                            cartridge, "scan", progressListener);
            alerter.l7info(Options.prefixedBy(library, cartridge), "services.tape.cartridge.scan.locks.info", CommonUtils.toStringCollection(locks.getLocks()));
            // For a slot source, the locks are walked to find the target drive, the other slot to
            // unload into and any cartridge occupying the drive.
            if (container instanceof TapeLibrarySlot) {
                slot = (TapeLibrarySlot) container;
                sourceSlot = slot;
                restoreTarget = TapeLibrarySlot.TYPE.MAIL_SLOT == slot.getType() ? null : slot;
                TapeLibrarySlot directionSlot = null;
                for (LockResult lockResult : locks.getLocks()) {
                    Identifiable identifiable = (Identifiable) InventoryUtils.get(gr, InventoryTypeService.toVid(lockResult.getType(), lockResult.getId()));
                    if (identifiable instanceof TapeLibrarySlot) {
                        // The source slot itself is among the locks, so only a different slot
                        // becomes the direction for the unload.
                        if (!identifiable.getId().equals(slot.getId())) {
                            directionSlot = (TapeLibrarySlot) identifiable;
                        }
                    } else if (identifiable instanceof TapeLibraryDrive) {
                        drive = (TapeLibraryDrive) identifiable;
                    } else if (identifiable instanceof TapeCartridge) {
                        if (!identifiable.getId().equals(cartridge.getId())) {
                            cartridgeToUnload = (TapeCartridge) identifiable;
                        }
                    }
                }

                if (cartridgeToUnload == null) {
                    // The drive is assumed to have been found among the locks here; its index
                    // selects where the cartridge is loaded.
                    loadRequest = LoadTapeCartridgeRequest.createRequestForOperation(cartridge, drive.getIndex(),
                            ErrorInfoRequest.ACTION.SCAN);
                    loadTapeCartridgeOperation.run(loadRequest);
                    checkStoppedActivity(operation);
                } else {
                    unloadTapeCartridgeOperation.run(UnloadTapeCartridgeRequest.createRequestForOperation(cartridgeToUnload, directionSlot, ErrorInfoRequest.ACTION.SCAN));
                    // The drive is reattached after the unload so the load reads its index from a
                    // current instance.
                    drive = gr.reattach(drive);
                    loadRequest = LoadTapeCartridgeRequest.createRequestForOperation(cartridge, drive.getIndex(), ErrorInfoRequest.ACTION.SCAN);
                    loadTapeCartridgeOperation.run(loadRequest);
                }
            }
            // The started event is sent only after any move into the drive has finished.
            alerter.eventInfo(EventConstants.SOURCE.TAPE, new TapeLibraryScanCartridgeStartedEvent(cartridge, operationUuid, request.getInitiator(), request.getInitiatorUser()));
            cartridge = tapeCartridgeService.updateStatus(cartridge, TapeCartridge.TAPE_CARTRIDGE_STATUS.SCANNING);

            // The later getDriveInfo and scanCartridge calls go to the plugin service for this
            // library.
            TapeLibraryService pluginLibraryService = tapeLibraryPluginService.getPluginTapeLibraryService(library.getId());
            PluginTapeDriveIdentifier tapeDriveIdentifier = tapeLibraryPluginService.getPluginTapeDriveIdentifier(drive);

            GetDriveInfoResponse driveInfoRes;

            checkStoppedActivity(operation);

            GetDriveInfoRequest getDriveInfoRequest = new GetDriveInfoRequest(tapeDriveIdentifier);
            // Effectively final copies for the message lambdas below, because drive and cartridge
            // are reassigned later.
            final TapeLibraryDrive readinessDrive = drive;
            final TapeCartridge readinessCartridge = cartridge;

            // The supplier re-reads drive info; the predicate flags a response as unreadable when
            // it has a cartridge whose identity outcome is UNREADABLE; the two callbacks log
            // calibration and retry messages, and Thread::sleep does the waiting.
            driveInfoRes = TapeCalibrationRetry.executeWithReadinessRetry(
                    () -> pluginLibraryService.getDriveInfo(getDriveInfoRequest),
                    res -> null != res.getCartridge()
                            && TapeConstants.IDENTITY_READ_OUTCOME.UNREADABLE == res.getCartridge().getIdentityReadOutcome(),
                    progressListener,
                    TAPE_DRIVE_READY_TIMEOUT_SEC,
                    TAPE_DRIVE_READY_POLL_INTERVAL_SEC,
                    IDENTITY_READ_MAX_ATTEMPTS,
                    () -> alerter.l7info(Options.prefixedBy(library, readinessDrive, readinessCartridge),
                            "services.tape.cartridge.scan.calibrating", TAPE_DRIVE_READY_POLL_INTERVAL_SEC),
                    () -> alerter.l7info(Options.prefixedBy(library, readinessDrive, readinessCartridge),
                            "services.tape.cartridge.identity.read.retry", TAPE_DRIVE_READY_POLL_INTERVAL_SEC),
                    Thread::sleep);

            alerter.l7info(Options.prefixedBy(library, drive, cartridge), "services.tape.library.get.drive.info.response", StringUtils.toString(driveInfoRes));

            checkStoppedActivity(operation);

            // Returns the cartridge to continue with; its UUID decides below whether a plugin scan
            // happens at all.
            cartridge = tapeCartridgeDiscoverService.checkAndUpdateBeforeScanning(library, drive, cartridge, driveInfoRes.getCartridge());

            // A null UUID skips the plugin scan and records the scan as finished without success.
            if (cartridge.getUuid() != null) {
                //scanning cartridge
                ScanCartridgeRequest scanCartridgeRequest = new ScanCartridgeRequest(cartridge.getUuid(), tapeDriveIdentifier);
                // reserve 100% for tape library plugin progress report
                ProgressListener pluginPl = progressListener.withSpan(0, 100);
                // Plugin progress goes through the full 0–100 span, and the plugin polls
                // progressListener for a stop request.
                scanCartridgeRequest.setProgressListener(pluginPl::report);
                scanCartridgeRequest.setStopCheckCallback(progressListener::isStopped);
                alerter.l7info(Options.prefixedBy(library, drive, cartridge), "services.tape.cartridge.scan.requests", StringUtils.toString(scanCartridgeRequest));
                
                ScanCartridgeResponse scanCartridgeResponse = pluginLibraryService.scanCartridge(scanCartridgeRequest);
                alerter.l7info(Options.prefixedBy(library, drive, cartridge), "services.tape.cartridge.scan.response", String.valueOf(scanCartridgeResponse));
                checkStoppedActivity(operation);
                
                TapeCartridge tCartridge = scanCartridgeResponse.getCartridge();
                // The scanned cartridge is checked against the known one before
                // updateOnScanFinished stores the backup objects with the success flag set.
                tapeCartridgeDiscoverService.checkScannedCartridgeWasRead(library, drive, cartridge, tCartridge);

                cartridge = tapeCartridgeService.updateOnScanFinished(cartridge, tCartridge,
                        scanCartridgeResponse.getBackupObjects(), true);
            } else {
                alerter.l7info(Options.prefixedBy(library, drive, cartridge), "services.tape.cartridge.scan.cancel", StringUtils.toString(cartridge));
                // No cartridge UUID, scan cancelled
                cartridge = tapeCartridgeService.updateOnScanFinished(cartridge, null, null, false);
            }
            // Sent in both branches above, including the one where no plugin scan ran.
            alerter.eventInfo(EventConstants.SOURCE.TAPE, new TapeLibraryScanCartridgeSucceededEvent(cartridge, operationUuid, request.getInitiator(), request.getInitiatorUser()));

            // Failures while putting the cartridge back are only logged, so a finished scan is not
            // reported as failed; restored then stays false and the finally block may still
            // attempt a restore.
            try {
                // Only a scan without a job returns the cartridge, and only when it was moved from
                // a slot; within a job it stays in the drive.
                if (drive != null && request.getJob() == null) {
                    if (sourceSlot != null) {
                        unloadTapeCartridgeOperation.run(UnloadTapeCartridgeRequest.createRequestForOperation(cartridge, restoreTarget, ErrorInfoRequest.ACTION.SCAN));
                        restored = true;
                        drive = gr.reattach(drive);
                    }
                }
            } catch (Throwable t) {
                alerter.error(t);
            }
            // Duration is whole seconds between start and now, e.g. started 10:00:00 and finished
            // 10:02:05 gives 125.
            alerter.l7info(Options.prefixedBy(library, drive, cartridge), "services.tape.cartridge.scan.finished", CommonUtils.getNoneOnEmptyName(cartridge),
                    Seconds.secondsBetween(startDate, DatetimeUtils.getCurrentDatetime()).getSeconds(), StringUtils.toString(cartridge));
        } catch (Throwable t) {
            alerter.l7error(Options.prefixedBy(library, drive, cartridge), "services.tape.cartridge.scan.failed", CommonUtils.getNoneOnEmptyName(cartridge), Utils.getDescription(t));
            alerter.error(t);
            String msg = "";
            // && binds tighter than ||: a duplicate resets status to ONLINE only when this run had
            // registered, while a stop resets it in every case.
            if (operationRegistered && t instanceof DuplicateOperationException
                    || t instanceof StoppedTapeOperationException
                    || t instanceof StoppedActionException) {
                cartridge = tapeCartridgeService.updateStatus(cartridge, TapeCartridge.TAPE_CARTRIDGE_STATUS.ONLINE);
            }
            if (t instanceof StoppedTapeOperationException || t instanceof StoppedActionException) {
                // A stop yields a stopped event whose title becomes the exception message.
                TapeLibraryScanCartridgeStoppedEvent event = new TapeLibraryScanCartridgeStoppedEvent(operation.getTapeCartridge(), operation.getUuid(), request.getInitiator(), request.getInitiatorUser());
                msg = event.getTitle();
                alerter.eventInfo(EventConstants.SOURCE.TAPE, event);
            } else if (t instanceof DuplicateOperationException) {
                msg = Utils.getDescription(t);
                alerter.eventInfo(EventConstants.SOURCE.TAPE, new TapeLibraryScanCartridgeFailedEvent(cartridge, operationUuid, msg, request.getInitiator(), request.getInitiatorUser()));
            } else {
                // Other failures are turned into alert text and alarm data; the alert becomes the
                // rethrown message and the alarm decides the cartridge's general state.
                ErrorInfoResponse info = getErrorInfo(t, request.getJob(), library, drive, null, cartridge, ErrorInfoRequest.ACTION.SCAN);
                msg = info.getAlert();
                TapeCartridge.TAPE_CARTRIDGE_STATE_INFO generalState = getGeneralState(t, info.getAlarm());
                // A different-identifier failure leaves the cartridge's failure state untouched.
                if (!(t instanceof TapeCartridgeDiffIdentifierException)) {
                    cartridge = tapeCartridgeService.updateOnFailedAction(cartridge, generalState);
                }
                // Move failures raise no cartridge alarm here.
                if (!(t instanceof TapeLibraryMoveCartridgeException)) {
                    createCartridgeAlarm(generalState, info.getAlarm(), getAlarmSource(request.getJob()));
                }
                alerter.eventInfo(EventConstants.SOURCE.TAPE, new TapeLibraryScanCartridgeFailedEvent(cartridge, operationUuid, info.getAlarmDescription(), request.getInitiator(), request.getInitiatorUser()));
            }
            // The original throwable is not attached; it was already passed to alerter.error
            // above.
            throw new TapeLibraryServiceException(msg);
        } finally {
            // Effectively final copies of the run's state for the cleanup lambdas, taken after any
            // reassignment in try or catch.
            TapeActivityOperation finalOperation = operation;
            TapeLibrary finalLibrary = library;
            TapeCartridge finalCartridge = cartridge;
            LockContainer finalLocks = locks;
            boolean finalRegistered = operationRegistered;
            LoadTapeCartridgeRequest finalLoadRequest = loadRequest;
            TapeLibraryDrive finalDrive = drive;
            TapeLibrarySlot finalRestoreTarget = restoreTarget;
            boolean finalRestored = restored;
            boolean hasSourceSlot = sourceSlot != null;
            // Three cleanup steps run in order: restore a moved cartridge, unregister the
            // operation, clear the queue entry.
            runCleanup(
                    () -> {
                        // Restore only when a load move was issued, the return to the slot did not
                        // succeed, the cartridge came from a slot and no job is attached.
                        if (finalLoadRequest != null && finalLoadRequest.isMoveIssued()
                                && !finalRestored && hasSourceSlot && request.getJob() == null) {
                            restoreCartridgeAfterFailure(finalLibrary, finalDrive, finalCartridge, finalRestoreTarget, ErrorInfoRequest.ACTION.SCAN);
                        }
                    },
                    () -> operationService.unregister(finalOperation),
                    () -> {
                        // With a queue registration the entry is cleared only if this registration
                        // owns it; otherwise only when this run had registered its operation.
                        if (request.hasQueueRegistration()) {
                            tapeLibraryOperationService.clearOperationInQueueIfOwned(
                                    finalLibrary, finalCartridge, finalLocks, "scan",
                                    request.getQueueRegistration());
                        } else if (finalRegistered) {
                            tapeLibraryOperationService.clearOperationInQueue(
                                    finalLibrary, finalCartridge, finalLocks, "scan");
                        }
                    });
        }
    }
}
