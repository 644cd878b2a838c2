/*
 * Scans a tape cartridge that is assigned to a drive and stores what the drive plugin reports
 * about it. Within the try block, the method registers a unique activity operation, marks the
 * cartridge SCANNING, and takes exclusive locks on the drive and then the cartridge. It then asks
 * the plugin for drive info, retrying while the identity read is unreadable, and finally runs the
 * plugin scan and records the result. Every failure is sorted into a stopped, duplicate or general
 * branch that emits the matching event and is rethrown as TapeDriveServiceException. The finally
 * block always unregisters the operation and releases whatever locks were taken, using services
 * shared with the superclass.
 */
package com.company.product.services.tape.device.drive.core.operation;

import com.company.product.api.plugin.features.tape.TapeConstants;
import com.company.product.api.plugin.features.tape.drive.TapeDriveService;
import com.company.product.api.plugin.features.tape.drive.call.GetDriveInfoRequest;
import com.company.product.api.plugin.features.tape.drive.call.GetDriveInfoResponse;
import com.company.product.api.plugin.features.tape.drive.call.ScanCartridgeRequest;
import com.company.product.api.plugin.features.tape.drive.call.ScanCartridgeResponse;
import com.company.product.services.core.model.Identifiable;
import com.company.product.services.core.progress.ProgressListener;
import com.company.product.services.event.EventConstants;
import com.company.product.services.i18n.Lang;
import com.company.product.services.inventory.core.type.InventoryTypeService;
import com.company.product.services.tape.cartridge.core.TapeCartridgeServiceException;
import com.company.product.services.tape.cartridge.core.exception.TapeCartridgeDiffIdentifierException;
import com.company.product.services.tape.cartridge.core.model.TapeCartridge;
import com.company.product.services.tape.core.TapeCalibrationRetry;
import com.company.product.services.tape.core.call.ErrorInfoRequest;
import com.company.product.services.tape.core.call.ErrorInfoResponse;
import com.company.product.services.tape.core.exception.StoppedTapeOperationException;
import com.company.product.services.tape.core.operation.model.TapeActivityOperation;
import com.company.product.services.tape.device.drive.core.TapeDriveServiceException;
import com.company.product.services.tape.device.drive.core.call.ScanTapeCartridgeRequest;
import com.company.product.services.tape.device.drive.core.event.activity.TapeDriveScanCartridgeFailedEvent;
import com.company.product.services.tape.device.drive.core.event.activity.TapeDriveScanCartridgeStartedEvent;
import com.company.product.services.tape.device.drive.core.event.activity.TapeDriveScanCartridgeStoppedEvent;
import com.company.product.services.tape.device.drive.core.event.activity.TapeDriveScanCartridgeSucceededEvent;
import com.company.product.services.tape.device.drive.core.model.TapeDrive;
import com.company.product.services.util.lock.LockUtils;
import com.company.product.services.util.lock.LockingConstants;
import com.company.product.services.util.lock.model.LockContainer;
import com.company.product.services.util.lock.model.LockOwner;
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

/**
 * Registered as a Spring component under an explicit bean name rather than the default one derived
 * from the class name.
 */
@Component("DriveScanTapeCartridgeOperation")
public class ScanTapeCartridgeOperation extends AbstractTapeDriveOperation {

    /**
     * Passed as the readiness timeout to the retry helper; 7200 seconds is two hours.
     */
    private static final int TAPE_DRIVE_READY_TIMEOUT_SEC = 7200;
    /**
     * Used as the poll interval and also as the number shown in both retry log messages, so the
     * logged wait matches the real one.
     */
    private static final int TAPE_DRIVE_READY_POLL_INTERVAL_SEC = 15;
    /**
     * Limit passed to the retry helper for responses whose cartridge identity read came back
     * UNREADABLE.
     */
    private static final int IDENTITY_READ_MAX_ATTEMPTS = 2;

    /**
     * The only checked failure a caller sees is TapeDriveServiceException carrying the failure
     * reason. A null reattached cartridge throws IllegalArgumentException before the try, so no
     * event, status change or cleanup happens in that case.
     */
    public void run(ScanTapeCartridgeRequest request)
            throws TapeDriveServiceException, TapeCartridgeServiceException {
        // Start time used at the end to log the elapsed time in whole seconds.
        DateTime startDate = DatetimeUtils.getCurrentDatetime();
        // Stays null until the drive lock is granted, and the finally block releases whatever this
        // holds at that point.
        LockContainer locks = null;
        // reattach the cartridge to the current session
        TapeCartridge cartridge = gr.reattach(request.getTapeCartridge());
        if (cartridge == null) {
            throw new IllegalArgumentException(Lang.get("common.no.item"));
        }
        // The drive is found through the cartridge's assignment; it is both the first lock target
        // and the prefix for every log line.
        TapeDrive drive = tapeDriveService.getByAssignedCartridge(cartridge);
        // Random identifier shared by the operation and every started, succeeded, failed or
        // stopped event of this run.
        String operationUuid = UUID.randomUUID().toString();
        TapeActivityOperation operation = null;
        // Set only after registerUnique returns, so a DuplicateOperationException thrown by
        // registration itself leaves the cartridge status untouched in the catch block.
        boolean operationRegistered = false;
        try {
            alerter.l7info(Options.prefixedBy(drive, cartridge), "services.tape.cartridge.scan.starts",
                request.getInitiator(), StringUtils.toString(cartridge));

            ProgressListener progressListener = getProgressListener();
            // create operation
            operation = new TapeActivityOperation(operationUuid,
                Lang.get("services.tape.cartridge.scan.operation", cartridge.getId()),
                cartridge, TapeActivityOperation.TYPE.SCAN, progressListener);
            // Registration is keyed by the cartridge's inventory id, so a second scan of the same
            // cartridge fails here before any status change or lock.
            operationService.registerUnique(InventoryTypeService.toVid(cartridge), operation);
            operationRegistered = true;
            // send event
            alerter.eventInfo(EventConstants.SOURCE.TAPE,
                new TapeDriveScanCartridgeStartedEvent(cartridge,
                    operationUuid, request.getInitiator(), request.getInitiatorUser()));

            // Phase 1: SCANNING
            cartridge = tapeCartridgeService.updateStatus(cartridge, TapeCartridge.TAPE_CARTRIDGE_STATUS.SCANNING);
            LockOwner lockOwner = tapeDriveService.toLockOwner(
                Lang.get("services.tape.cartridge.scan.lock.owner"));
            LockingConstants.LOCK_REASON lockReason = LockingConstants.LOCK_REASON.SCAN_TAPE_CARTRIDGE;
            // Drive is locked before the cartridge, and locks is assigned right away so the drive
            // lock is released even if the cartridge lock is refused.
            LockContainer lockDrive = tapeDriveService.lockExclusive(drive, lockOwner, lockReason);
            locks = lockDrive;
            LockUtils.assertLocked(locks);
            // Stop check between the two lock acquisitions so a stop request does not wait for the
            // cartridge lock.
            checkStoppedActivity(operation);
            LockContainer lockCartridge = tapeCartridgeService.lockExclusiveAndExceptionIfNotGranted(
                cartridge, lockOwner, lockReason, request.isBindToThread());
            // From here locks holds both grants, so cleanup unlocks drive and cartridge together.
            locks = LockContainer.mergeSuccessfulLocks(lockDrive, lockCartridge);
            checkStoppedActivity(operation);
            LockUtils.assertLocked(locks);
            // Reattached from the request again once both locks are held, so the following steps
            // work on the session-bound instance.
            cartridge = gr.reattach(request.getTapeCartridge());
            // prepare
            TapeDriveService pluginService = tapeDrivePluginService.getPluginTapeDriveService(drive.getId());

            // Phase 2: PLUGIN DISCOVERY
            GetDriveInfoRequest infoRequest = new GetDriveInfoRequest();
            alerter.l7info(Options.prefixedBy(drive, cartridge),
                "services.tape.drive.get.drive.info.requests", StringUtils.toString(infoRequest));
            // The cartridge variable is reassigned in this method and cannot be captured by
            // lambdas, so these copies fix the values used in the retry callbacks' log prefixes.
            TapeDrive scanDrive = drive;
            TapeCartridge scanCartridge = cartridge;
            // The predicate flags responses whose cartridge identity read was UNREADABLE; the two
            // runnables log the calibration wait and the identity retry, and Thread::sleep is the
            // sleeper the helper uses between polls.
            GetDriveInfoResponse infoResponse = TapeCalibrationRetry.executeWithReadinessRetry(
                () -> pluginService.getDriveInfo(infoRequest),
                res -> null != res.getCartridge()
                    && TapeConstants.IDENTITY_READ_OUTCOME.UNREADABLE == res.getCartridge().getIdentityReadOutcome(),
                progressListener,
                TAPE_DRIVE_READY_TIMEOUT_SEC,
                TAPE_DRIVE_READY_POLL_INTERVAL_SEC,
                IDENTITY_READ_MAX_ATTEMPTS,
                () -> alerter.l7info(
                    Options.prefixedBy(scanDrive, scanCartridge),
                    "services.tape.cartridge.scan.calibrating",
                    TAPE_DRIVE_READY_POLL_INTERVAL_SEC),
                () -> alerter.l7info(
                    Options.prefixedBy(scanDrive, scanCartridge),
                    "services.tape.cartridge.identity.read.retry",
                    TAPE_DRIVE_READY_POLL_INTERVAL_SEC),
                Thread::sleep
            );
            alerter.l7info(Options.prefixedBy(drive, cartridge),
                "services.tape.drive.get.drive.info.response", StringUtils.toString(infoResponse));
            checkStoppedActivity(operation);
            // The reported cartridge is checked against the stored one, and the returned cartridge
            // replaces the local reference; a null UUID on it skips the plugin scan.
            cartridge = tapeCartridgeDiscoverService.checkAndUpdateBeforeScanning(drive, drive, cartridge, infoResponse.getCartridge());

            // Without a UUID the plugin has nothing to scan, so the scan is recorded as finished
            // with no data and a false flag.
            if (null != cartridge.getUuid()) {
                // Phase 3: PLUGIN SCAN
                ScanCartridgeRequest scanRequest = new ScanCartridgeRequest(cartridge.getUuid());
                // Plugin progress is mapped onto a 0 to 100 span of the operation's listener.
                ProgressListener pluginPl = progressListener.withSpan(0, 100);
                scanRequest.setProgressListener(pluginPl::report);
                // Lets the plugin poll for a stop request while the long scan runs, instead of
                // only at the checks around it.
                scanRequest.setStopCheckCallback(progressListener::isStopped);
                alerter.l7info(Options.prefixedBy(drive, cartridge),
                    "services.tape.cartridge.scan.requests", StringUtils.toString(scanRequest));
                ScanCartridgeResponse scanResponse = pluginService.scanCartridge(scanRequest);
                alerter.l7info(Options.prefixedBy(drive, cartridge),
                    "services.tape.cartridge.scan.response", String.valueOf(scanResponse));
                checkStoppedActivity(operation);

                // Verifies the scanned cartridge was actually read before the scan result and its
                // backup objects are stored.
                tapeCartridgeDiscoverService.checkScannedCartridgeWasRead(drive, drive, cartridge, scanResponse.getCartridge());
                cartridge = tapeCartridgeService.updateOnScanFinished(cartridge, scanResponse.getCartridge(), scanResponse.getBackupObjects(), true);
            } else {
                alerter.l7info(Options.prefixedBy(drive, cartridge),
                    "services.tape.cartridge.scan.cancel", StringUtils.toString(cartridge));
                cartridge = tapeCartridgeService.updateOnScanFinished(cartridge, null, null, false);
            }

            alerter.eventInfo(EventConstants.SOURCE.TAPE,
                new TapeDriveScanCartridgeSucceededEvent(cartridge,
                    operationUuid, request.getInitiator(), request.getInitiatorUser()));
            // Elapsed time example: a start at 10:00:00 and an end at 10:02:05 logs 125 seconds.
            alerter.l7info(Options.prefixedBy(drive, cartridge),
                "services.tape.cartridge.scan.finished", CommonUtils.getNoneOnEmptyName(cartridge),
                Seconds.secondsBetween(startDate, DatetimeUtils.getCurrentDatetime()).getSeconds(), StringUtils.toString(cartridge));
        } catch (Throwable t) {
            alerter.l7error(Options.prefixedBy(drive, cartridge),
                "services.tape.cartridge.scan.failed", CommonUtils.getNoneOnEmptyName(cartridge), Utils.getDescription(t));
            alerter.error(t);
            // The status is reset to ONLINE only for a stop, or for a duplicate raised after this
            // run registered itself, because this run set SCANNING only in those cases.
            if ((operationRegistered && (t instanceof DuplicateOperationException))
                || t instanceof StoppedTapeOperationException || t instanceof StoppedActionException) {
                // set the cartridge back to ONLINE
                cartridge = tapeCartridgeService.updateStatus(cartridge, TapeCartridge.TAPE_CARTRIDGE_STATUS.ONLINE);
            }
            String failedReason = "";
            if (t instanceof StoppedTapeOperationException || t instanceof StoppedActionException) {
                // Built from the operation rather than the local variables; stop exceptions come
                // from stop checks made after the operation was created.
                TapeDriveScanCartridgeStoppedEvent stoppedEvent =
                    new TapeDriveScanCartridgeStoppedEvent(operation.getTapeCartridge(),
                        operation.getUuid(), request.getInitiator(), request.getInitiatorUser());
                failedReason = stoppedEvent.getTitle();
                alerter.eventInfo(EventConstants.SOURCE.TAPE, stoppedEvent);
            } else if (t instanceof DuplicateOperationException) {
                // A duplicate gets its own failed event but no error lookup, alarm or
                // failed-action state.
                failedReason = Utils.getDescription(t);
                alerter.eventInfo(EventConstants.SOURCE.TAPE,
                    new TapeDriveScanCartridgeFailedEvent(cartridge,
                        operationUuid, failedReason, request.getInitiator(), request.getInitiatorUser()));
            } else {
                // Error info turns the throwable into alert text and an alarm, which drive the
                // general cartridge state, the alarm and the failure reason.
                ErrorInfoResponse response = getErrorInfo(t, null, drive, cartridge, ErrorInfoRequest.ACTION.SCAN);
                failedReason = response.getAlert();
                TapeCartridge.TAPE_CARTRIDGE_STATE_INFO stateInfo = getGeneralState(t, response.getAlarm());
                // An identifier mismatch skips the failed-action state update but still raises the
                // alarm and the failed event.
                if (!(t instanceof TapeCartridgeDiffIdentifierException)) {
                    cartridge = tapeCartridgeService.updateOnFailedAction(cartridge, stateInfo);
                }
                createCartridgeAlarm(stateInfo, response.getAlarm(), getAlarmSource(request.getJob()));
                alerter.eventInfo(EventConstants.SOURCE.TAPE,
                    new TapeDriveScanCartridgeFailedEvent(cartridge,
                        operationUuid, failedReason, request.getInitiator(), request.getInitiatorUser()));
            }
            // Callers get only the reason text; the original throwable is reported to the alerter
            // above.
            throw new TapeDriveServiceException(failedReason);
        } finally {
            // clean-up phase
            TapeActivityOperation cleanupOperation = operation;
            // Copies for lambda capture; either value can still be null when the failure happened
            // before registration or locking.
            LockContainer cleanupLocks = locks;
            runCleanup(() -> operationService.unregister(cleanupOperation),
                () -> lockService.unlock(cleanupLocks));
        }
    }

}
