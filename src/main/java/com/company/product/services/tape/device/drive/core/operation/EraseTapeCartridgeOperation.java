/*
 * Erases a tape cartridge on the drive it is assigned to, either as a FULL erase or as another
 * erase type that locks with the mark-as-free reason. run registers a unique operation for the
 * cartridge, sets it to ERASING and emits a start event. Unless the request skips locking, it
 * locks the drive and then the cartridge, asks the drive plugin to erase with calibration retries,
 * records the erase in the cartridge service and refreshes the cartridge header from drive info.
 * Failures emit a failed event, update cartridge state or alarms, and are rethrown as
 * TapeDriveServiceException. The finally block always unregisters the operation and releases the
 * locks that were taken.
 */
package com.company.product.services.tape.device.drive.core.operation;

import com.company.product.api.plugin.features.tape.TapeConstants;
import com.company.product.api.plugin.features.tape.drive.TapeDriveService;
import com.company.product.api.plugin.features.tape.drive.call.EraseCartridgeRequest;
import com.company.product.api.plugin.features.tape.drive.call.GetDriveInfoRequest;
import com.company.product.api.plugin.features.tape.drive.call.GetDriveInfoResponse;
import com.company.product.services.core.facade.DtoHelperService;
import com.company.product.services.core.model.Identifiable;
import com.company.product.services.core.progress.ProgressListener;
import com.company.product.services.event.EventConstants;
import com.company.product.services.i18n.Lang;
import com.company.product.services.inventory.core.type.InventoryTypeService;
import com.company.product.services.tape.cartridge.core.TapeCartridgeServiceException;
import com.company.product.services.tape.cartridge.core.event.TapeCartridgeErasedEvent;
import com.company.product.services.tape.cartridge.core.model.TapeCartridge;
import com.company.product.services.tape.core.TapeCalibrationRetry;
import com.company.product.services.tape.core.call.AbstractTapeDeviceRequest;
import com.company.product.services.tape.core.call.ErrorInfoRequest;
import com.company.product.services.tape.core.call.ErrorInfoResponse;
import com.company.product.services.tape.device.drive.core.TapeDriveServiceException;
import com.company.product.services.tape.device.drive.core.call.EraseTapeCartridgeRequest;
import com.company.product.services.tape.device.drive.core.event.activity.TapeDriveEraseCartridgeFailedEvent;
import com.company.product.services.tape.device.drive.core.event.activity.TapeDriveEraseCartridgeStartedEvent;
import com.company.product.services.tape.device.drive.core.event.activity.TapeDriveEraseCartridgeSucceededEvent;
import com.company.product.services.tape.device.drive.core.model.TapeDrive;
import com.company.product.services.util.lock.LockUtils;
import com.company.product.services.util.lock.LockingConstants;
import com.company.product.services.util.lock.model.LockContainer;
import com.company.product.services.util.lock.model.LockOwner;
import com.company.product.services.util.logging.Options;
import com.company.product.services.util.operation.exception.DuplicateOperationException;
import com.company.product.services.util.operation.model.Operation;
import com.company.product.utils.CommonUtils;
import com.company.product.utils.DatetimeUtils;
import com.company.product.utils.StringUtils;
import com.company.product.utils.Utils;

import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.Seconds;
import org.springframework.stereotype.Component;

@Component("DriveEraseTapeCartridgeOperation")
public class EraseTapeCartridgeOperation extends AbstractTapeDriveOperation {

    private static final int TAPE_DRIVE_READY_TIMEOUT_SEC = 7200; // 2 hours
    /**
     * Passed with the timeout to the calibration retry, and also shown in the calibrating log
     * message.
     */
    private static final int TAPE_DRIVE_READY_POLL_INTERVAL_SEC = 15;

    public void run(final EraseTapeCartridgeRequest request) throws TapeDriveServiceException, TapeCartridgeServiceException {
        DateTime startDate = DatetimeUtils.getCurrentDatetime();
        LockContainer finalLocks = null;
        // The request's cartridge is reattached before use. A null result throws
        // IllegalArgumentException before the try block, so no event is emitted and no cleanup
        // runs.
        TapeCartridge cartridge = gr.reattach(request.getTapeCartridge());
        if (cartridge == null) {
            throw new IllegalArgumentException(Lang.get("common.no.item"));
        }
        String cartridgeName = CommonUtils.getNoneOnEmptyName(cartridge);
        // The drive comes from the cartridge's assignment, not from the request.
        TapeDrive drive = tapeDriveService.getByAssignedCartridge(cartridge);

        // One random uuid ties the started, succeeded and failed events of this run together.
        String operationUuid = UUID.randomUUID().toString();
        Operation operation = null;
        boolean operationRegistered = false;
        try {
            // Only ERASE_TYPE.FULL counts as full. Every other type locks with the mark-as-free
            // reason and is reported as not full in TapeCartridgeErasedEvent.
            boolean isFull = request.getEraseType() == AbstractTapeDeviceRequest.ERASE_TYPE.FULL;

            alerter.l7info(Options.prefixedBy(new Identifiable[]{drive, cartridge}), "services.tape.cartridge.erase.starts",
                    request.getEraseType(), request.getInitiator(), StringUtils.toString(cartridge));

            ProgressListener progressListener = getProgressListener();
            operation = new Operation(Lang.get("services.tape.cartridge.erase.operation", cartridgeName), progressListener);
            // registerUnique can throw DuplicateOperationException before the flag is set. In that
            // case the catch block leaves the cartridge status alone, because this run never set
            // it to ERASING.
            operationService.registerUnique(InventoryTypeService.toVid(cartridge), operation);
            operationRegistered = true;

            cartridge = tapeCartridgeService.updateStatus(cartridge, TapeCartridge.TAPE_CARTRIDGE_STATUS.ERASING);
            alerter.eventInfo(EventConstants.SOURCE.TAPE, new TapeDriveEraseCartridgeStartedEvent(cartridge, operationUuid,
                    request.getInitiator(), request.getInitiatorUser()));

            LockOwner lockOwner = tapeDriveService.toLockOwner(Lang.get("services.tape.cartridge.erase.lock.owner"));
            LockingConstants.LOCK_REASON lockReason = isFull ? LockingConstants.LOCK_REASON.ERASE_TAPE_CARTRIDGE
                    : LockingConstants.LOCK_REASON.MARK_AS_FREE_TAPE_CARTRIDGE;
            LockContainer lockDrive = null;
            if (!request.isSkipLocking()) {
                // The drive is locked before the cartridge. finalLocks is assigned right after
                // each grant, so the finally block still releases the drive lock if the cartridge
                // lock then throws.
                lockDrive = tapeDriveService.lockExclusive(drive, lockOwner, lockReason);
                finalLocks = lockDrive;
                LockUtils.assertLocked(finalLocks);
            }
            LockContainer lockCartridge = null;
            if (!request.isSkipLocking()) {
                lockCartridge = tapeCartridgeService.lockExclusiveAndExceptionIfNotGranted(cartridge, lockOwner, lockReason,
                        request.isBindToThread());
                // finalLocks is replaced by the merged container of both locks. With skipLocking
                // set it stays null and nothing is asserted.
                finalLocks = LockContainer.mergeSuccessfulLocks(lockDrive, lockCartridge);
            }
            if (!request.isSkipLocking()) {
                LockUtils.assertLocked(finalLocks);
            }


            // The service erase type is converted to the plugin's TAPE_CARTRIDGE_ERASE_TYPE, and
            // the cartridge is identified by its plugin identifier.
            EraseCartridgeRequest eraseCartridgeRequest = new EraseCartridgeRequest(
                    tapeCartridgeService.getPluginTapeCartridgeIdentifier(cartridge),
                    DtoHelperService.convertTo(TapeConstants.TAPE_CARTRIDGE_ERASE_TYPE.class, request.getEraseType()));

            alerter.l7info(Options.prefixedBy(new Identifiable[]{drive, cartridge}), "services.tape.cartridge.erase.request",
                           StringUtils.toString(eraseCartridgeRequest));

            TapeDriveService pluginService = tapeDrivePluginService.getPluginTapeDriveService(drive.getId());

            // Lambdas can capture only effectively final locals, and cartridge is reassigned
            // several times in this method, so the logging callback uses these copies.
            TapeDrive eraseDrive = drive;
            TapeCartridge erasingCartridge = cartridge;

            // Runs the plugin erase through TapeCalibrationRetry with a 7200-second timeout and a
            // 15-second poll interval. The callback logs a calibrating message with the interval,
            // and Thread::sleep does the waiting.
            TapeCalibrationRetry.runWithCalibrationRetry(
                    () -> pluginService.eraseCartridge(eraseCartridgeRequest),
                    null,
                    TAPE_DRIVE_READY_TIMEOUT_SEC,
                    TAPE_DRIVE_READY_POLL_INTERVAL_SEC,
                    () -> alerter.l7info(Options.prefixedBy(new Identifiable[]{eraseDrive, erasingCartridge}),
                            "services.tape.cartridge.erase.calibrating",
                            TAPE_DRIVE_READY_POLL_INTERVAL_SEC),
                    Thread::sleep
            );

            // Reached only after the plugin erase returned. The cartridge service record is
            // updated, and its returned cartridge is used from here on.
            cartridge = tapeCartridgeService.eraseCartridge(cartridge);

            // Refreshing the header from drive info is best effort: any failure is only logged and
            // the erase still counts as succeeded.
            try {
                GetDriveInfoRequest infoRequest = new GetDriveInfoRequest();
                alerter.l7info(Options.prefixedBy(new Identifiable[]{drive, cartridge}), "services.tape.drive.get.drive.info.requests", StringUtils.toString(infoRequest));
                GetDriveInfoResponse infoResponse = pluginService.getDriveInfo(infoRequest);
                alerter.l7info(Options.prefixedBy(new Identifiable[]{drive, cartridge}), "services.tape.drive.get.drive.info.response", StringUtils.toString(infoResponse));
                tapeCartridgeDiscoverService.updateCartridgeHeader(cartridge, infoResponse.getCartridge(), true);
            } catch (Throwable t) {
                alerter.error(t);
            }
            alerter.eventInfo(EventConstants.SOURCE.TAPE, new TapeDriveEraseCartridgeSucceededEvent(cartridge, operationUuid,
                    request.getInitiator(), request.getInitiatorUser()));
            // This event is built from the cartridge as passed in the request, not the reattached
            // one, and names the logged-in user.
            alerter.eventInfo(EventConstants.SOURCE.TAPE, new TapeCartridgeErasedEvent(request.getTapeCartridge(), isFull,
                    authenticationService.getLoggedUser().getName()));
            // Duration is whole seconds since startDate, which is taken at the top of run.
            alerter.l7info(Options.prefixedBy(new Identifiable[]{drive, cartridge}), "services.tape.cartridge.erase.finished", request.getEraseType(), Seconds.secondsBetween(startDate, DatetimeUtils.getCurrentDatetime()).getSeconds(), StringUtils.toString(cartridge));
        } catch (Throwable t) {
            alerter.l7error(Options.prefixedBy(new Identifiable[]{drive, cartridge}), "services.tape.cartridge.erase.failed", Utils.getDescription(t));
            alerter.error(t);

            // Each branch below sets this reason, which becomes both the failed event's reason and
            // the message of the thrown exception.
            String failedReason = "";

            if (t instanceof DuplicateOperationException) {
                // The status is reset to ONLINE only when this run registered the operation and so
                // may have set ERASING.
                if (operationRegistered) {
                    cartridge = tapeCartridgeService.updateStatus(cartridge, TapeCartridge.TAPE_CARTRIDGE_STATUS.ONLINE);
                }
                failedReason = Utils.getDescription(t);
            } else {
                // Other failures go through the drive error info. Its alert becomes the reason,
                // and its alarm decides the state info used to update the cartridge and raise a
                // cartridge alarm.
                ErrorInfoResponse response = getErrorInfo(t, request.getJob(), drive, cartridge, ErrorInfoRequest.ACTION.ERASE);
                failedReason = response.getAlert();
                final TapeCartridge.TAPE_CARTRIDGE_STATE_INFO stateInfo = getGeneralState(t, response.getAlarm());
                cartridge = tapeCartridgeService.updateOnFailedAction(cartridge, stateInfo);
                createCartridgeAlarm(stateInfo, response.getAlarm(), getAlarmSource(request.getJob()));
            }
            alerter.eventInfo(EventConstants.SOURCE.TAPE, new TapeDriveEraseCartridgeFailedEvent(cartridge, operationUuid,
                    failedReason, request.getInitiator(), request.getInitiatorUser()));
            // Whatever was thrown inside the try, callers receive a TapeDriveServiceException
            // carrying only the reason; the original throwable is logged above.
            throw new TapeDriveServiceException(failedReason);
        } finally {
            // Copied to effectively final locals for the cleanup lambdas. operation is null if the
            // failure came before it was created, and the locks are null when locking was skipped
            // or the drive lock failed.
            Operation cleanupOperation = operation;
            LockContainer cleanupLocks = finalLocks;
            runCleanup(() -> operationService.unregister(cleanupOperation), () -> lockService.unlock(cleanupLocks));
        }
    }
}
