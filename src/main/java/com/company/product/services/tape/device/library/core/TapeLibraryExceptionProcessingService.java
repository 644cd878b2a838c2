/*
 * Turns a failure from a tape-library action into an ErrorInfoResponse that holds an event (the
 * alarm), a localized alert text and a reason text. getErrorInfo sends plugin TapeExceptions to
 * handlePluginException, which switches on the exception's reason and often also on the request
 * action. Every other throwable goes to handleException, which tests exception types in a fixed
 * order. Both handlers pass cases they do not recognise to the inherited
 * handleCommonPluginException or handleCommonException. Small helpers work out the drive or the
 * container index from the request's source and target containers. assertResponseOk is a separate
 * check that rejects a library-info response that reports no slots and no occupied drives or
 * slots.
 */
package com.company.product.services.tape.device.library.core;

import com.company.product.api.plugin.features.tape.TapeConstants;
import com.company.product.api.plugin.features.tape.TapeException;
import com.company.product.api.plugin.features.tape.library.call.GetLibraryInfoResponse;
import com.company.product.services.core.exceptions.FeatureNotSupportedException;
import com.company.product.services.event.core.interfaces.BasicEvent;
import com.company.product.services.i18n.Lang;
import com.company.product.services.i18n.keys.I18nKey;
import com.company.product.services.job.management.core.model.Job;
import com.company.product.services.tape.cartridge.core.exception.TapeCartridgeBusyException;
import com.company.product.services.tape.cartridge.core.model.TapeCartridge;
import com.company.product.services.tape.core.AbstractTapeExceptionProcessingService;
import com.company.product.services.tape.core.call.ErrorInfoRequest;
import com.company.product.services.tape.core.call.ErrorInfoResponse;
import com.company.product.services.tape.core.event.EventError178;
import com.company.product.services.tape.core.event.EventError182;
import com.company.product.services.tape.core.event.EventError183;
import com.company.product.services.tape.core.event.EventError216;
import com.company.product.services.tape.core.event.EventError217;
import com.company.product.services.tape.core.event.EventError218;
import com.company.product.services.tape.core.event.EventError228;
import com.company.product.services.tape.core.event.EventError257;
import com.company.product.services.tape.core.model.TapeCartridgeContainer;
import com.company.product.services.tape.device.library.core.event.EventError181;
import com.company.product.services.tape.device.library.core.event.EventError211;
import com.company.product.services.tape.device.library.core.exception.TapeDriveRequireCleaningException;
import com.company.product.services.tape.device.library.core.exception.TapeLibraryBusyException;
import com.company.product.services.tape.device.library.core.exception.TapeLibraryChangerBusyException;
import com.company.product.services.tape.device.library.core.exception.TapeLibraryDriveBusyException;
import com.company.product.services.tape.device.library.core.exception.TapeLibraryDriveEmptyException;
import com.company.product.services.tape.device.library.core.exception.TapeLibraryDrivesBusyException;
import com.company.product.services.tape.device.library.core.exception.TapeLibraryMoveCartridgeException;
import com.company.product.services.tape.device.library.core.exception.TapeLibrarySlotBusyException;
import com.company.product.services.tape.device.library.core.exception.TapeLibrarySlotsBusyException;
import com.company.product.services.tape.device.library.core.model.TapeLibrary;
import com.company.product.services.tape.device.library.core.model.TapeLibraryDrive;
import com.company.product.services.tape.device.library.core.model.TapeLibrarySlot;
import com.company.product.services.util.lock.LockServiceException;
import com.company.product.services.util.operation.exception.DuplicateOperationException;
import com.company.product.utils.CollectionUtils;

import org.springframework.stereotype.Service;

/**
 * Library-specific subclass of the abstract tape exception processor. It builds on inherited
 * helpers (getReasonText, getActionName, getComponentName, getDeviceType, the hardware-failure
 * texts and the common handlers) and keeps no state of its own.
 */
@Service
public class TapeLibraryExceptionProcessingService extends AbstractTapeExceptionProcessingService {

    /**
     * Define type of library event which should be processed dependent on an exception/error.
     *
     * @param request all related information for error/exception processing
     */
    @Override
    public ErrorInfoResponse getErrorInfo(ErrorInfoRequest request) {
        // A plugin TapeException carries a reason enum and goes through the reason switch. Any
        // other throwable takes the type-based path, and so does a null throwable, because
        // instanceof is false for null.
        if (request.getThrowable() instanceof TapeException) {
            return handlePluginException(request);
        }
        return handleException(request);
    }

    /**
     * Works in two steps for each reason: first it picks reasonText and the alarm, often by
     * request action, then it picks the alert text. The final line packages all three. Every case
     * that breaks out of the switch assigns reasonText, because the final line dereferences it.
     * alarm may stay null where an action raises no event.
     */
    private ErrorInfoResponse handlePluginException(ErrorInfoRequest request) {
        TapeException t = (TapeException) request.getThrowable();
        Job job = request.getJob();
        // The device is cast to TapeLibrary, so this path expects a library device; any other
        // device type fails here with ClassCastException.
        TapeLibrary library = (TapeLibrary) request.getTapeDevice();
        TapeCartridge cartridge = request.getTapeCartridge();

        BasicEvent alarm = null;
        String alert = null;
        I18nKey reasonText = null;

        // Switching on a null enum throws NullPointerException, so a TapeException without a
        // reason is passed to the common handler before the switch.
        if (t.getReason() == null) {
            return handleCommonPluginException(request);
        }

        // The reason is logged through the inherited alerter before any branch is taken, so every
        // recognised or unrecognised reason leaves a trace.
        alerter.l7error("services.tape.handle.plugin.exception", t.getReason());
        switch (t.getReason()) {
            case TAPE_BAD_MEDIA_CHANGER:
                reasonText = getReasonText(REASON_ERROR.CHANGER_BAD_STATE);
                // CREATE, EDIT and REFRESH report a hardware failure. They choose the
                // cartridge-specific event and text when a cartridge is known, and the
                // library-level ones when it is not. MOVE always uses EventError228 with a fixed
                // changer-bad-state alert.
                switch (request.getAction()) {
                    case CREATE:
                    case EDIT:
                    case REFRESH:
                        if (cartridge != null) {
                            alarm = new EventError218(job, library, cartridge, getActionName(request.getAction()));
                            alert = getHardwareFailureByCartridge(library, cartridge);
                        } else {
                            alarm = new EventError178(job, library, getActionName(request.getAction()));
                            alert = getHardwareFailure(library);
                        }
                        break;
                    case MOVE:
                        alarm = new EventError228(job, library, cartridge, getActionName(request.getAction()), reasonText);
                        alert = Lang.get("services.tape.alert.media.changer.bad.state");
                        break;
                    default:
                        // Fallback used across this switch: a known cartridge gets the
                        // cartridge-scoped EventError228, otherwise the library-scoped
                        // EventError257. Both carry the same reasonText.
                        if (cartridge != null) {
                            alarm = new EventError228(job, library, cartridge, getActionName(request.getAction()), reasonText);
                            alert = getHardwareFailureByCartridge(library, cartridge);
                        } else {
                            alarm = new EventError257(library, getActionName(request.getAction()), reasonText);
                            alert = Lang.get("services.tape.alert.media.changer.bad.state");
                        }
                        break;
                }
                break;
            case TAPE_DRIVE_BUSY:
                reasonText = getReasonText(REASON_ERROR.DRIVE_BUSY);
                // CREATE and EDIT leave alarm null, so the response carries only the alert and the
                // reason. REFRESH raises EventError216, which names the busy component. Other
                // actions use the cartridge or library event pair.
                switch (request.getAction()) {
                    case CREATE:
                    case EDIT:
                        break;
                    case REFRESH:
                        alarm = new EventError216(job, library, getActionName(request.getAction()),
                                getComponentName(COMPONENT.DRIVE));
                        break;
                    default:
                        if (cartridge != null) {
                            alarm = new EventError228(job, library, cartridge, getActionName(request.getAction()), reasonText);
                        } else {
                            alarm = new EventError257(library, getActionName(request.getAction()), reasonText);
                        }
                        break;
                }
                // The alert is set after the inner switch, so every action gets the same
                // busy-drive text, including CREATE and EDIT, which raise no event.
                alert = Lang.get("services.tape.alert.library.component.is.busy", library.getName(), getDeviceType(library), getComponentName(COMPONENT.DRIVE));
                break;
            case TAPE_UNDER_CALIBRATION:
                // Calibration reuses the DRIVE_BUSY reason, so it reads as a busy drive in the
                // reason text. It differs only in its calibrating alert and in raising an event
                // for every action.
                reasonText = getReasonText(REASON_ERROR.DRIVE_BUSY);
                if (cartridge != null) {
                    alarm = new EventError228(job, library, cartridge, getActionName(request.getAction()), reasonText);
                } else {
                    alarm = new EventError257(library, getActionName(request.getAction()), reasonText);
                }
                alert = Lang.get("services.tape.alert.library.drive.is.calibrating", library.getName(), getDeviceType(library), getComponentName(COMPONENT.DRIVE));
                break;
            case TAPE_MEDIA_DEVICE_BUSY:
                // Same structure as TAPE_DRIVE_BUSY, but the busy component is reported as the
                // changer in both the REFRESH event and the alert.
                reasonText = getReasonText(REASON_ERROR.CHANGER_BUSY);
                switch (request.getAction()) {
                    case CREATE:
                    case EDIT:
                        break;
                    case REFRESH:
                        alarm = new EventError216(job, library, getActionName(request.getAction()),
                                getComponentName(COMPONENT.CHANGER));
                        break;
                    default:
                        if (cartridge != null) {
                            alarm = new EventError228(job, library, cartridge, getActionName(request.getAction()), reasonText);
                        } else {
                            alarm = new EventError257(library, getActionName(request.getAction()), reasonText);
                        }
                        break;
                }
                alert = Lang.get("services.tape.alert.library.component.is.busy", library.getName(), getDeviceType(library), getComponentName(COMPONENT.CHANGER));
                break;
            case MEDIA_SLOT_FULL:
                reasonText = getReasonText(REASON_ERROR.SLOT_FULL);
                // This switch has no CREATE or EDIT case, so those actions reach default and do
                // get an event, unlike the busy and empty reasons.
                switch (request.getAction()) {
                    case REFRESH:
                        // A full container is identified by the request's target container. Its
                        // index is turned into a String for the event, while the alert template
                        // receives the int directly.
                        alarm = new EventError217(job, library, getActionName(request.getAction()),
                                getComponentName(COMPONENT.SLOT),
                                String.valueOf(getContainerIndex(request.getToContainer())),
                                getReasonType(REASON_TYPE.FULL));
                        break;
                    default:
                        if (cartridge != null) {
                            alarm = new EventError228(job, library, cartridge, getActionName(request.getAction()), reasonText);
                        } else {
                            alarm = new EventError257(library, getActionName(request.getAction()), reasonText);
                        }
                        break;
                }
                // getContainerIndex runs for every action here. If the target container is null or
                // neither a drive nor a slot, FeatureNotSupportedException leaves this method
                // instead of a response being returned.
                alert = Lang.get("services.tape.alert.library.container.is.empty.or.full",
                        library.getName(), getDeviceType(library), getComponentName(COMPONENT.SLOT),
                        getContainerIndex(request.getToContainer()),
                        getReasonType(REASON_TYPE.FULL));
                break;
            case TAPE_DRIVE_FULL:
                reasonText = getReasonText(REASON_ERROR.DRIVE_FULL);
                switch (request.getAction()) {
                    case REFRESH:
                        alarm = new EventError217(job, library, getActionName(request.getAction()),
                                getComponentName(COMPONENT.DRIVE),
                                String.valueOf(getContainerIndex(request.getToContainer())),
                                getReasonType(REASON_TYPE.FULL));
                        break;
                    default:
                        if (cartridge != null) {
                            alarm = new EventError228(job, library, cartridge, getActionName(request.getAction()), reasonText);
                        } else {
                            alarm = new EventError257(library, getActionName(request.getAction()), reasonText);
                        }
                        break;
                }
                alert = Lang.get("services.tape.alert.library.container.is.empty.or.full", library.getName(),
                        getDeviceType(library), getComponentName(COMPONENT.DRIVE), getContainerIndex(request.getToContainer()),
                        getReasonType(REASON_TYPE.FULL));
                break;
            case MEDIA_SLOT_EMPTY:
                // The empty reasons take the index from the source container (getFromContainer),
                // whereas the full reasons above take it from the target container.
                reasonText = getReasonText(REASON_ERROR.SLOT_EMPTY);
                switch (request.getAction()) {
                    case CREATE:
                    case EDIT:
                        break;
                    case REFRESH:
                        alarm = new EventError217(job, library, getActionName(request.getAction()),
                                getComponentName(COMPONENT.SLOT),
                                String.valueOf(getContainerIndex(request.getFromContainer())),
                                getReasonType(REASON_TYPE.EMPTY));
                        break;
                    // MOVE raises EventError181, which names the empty component type. SCAN and
                    // ERASE raise EventError182, which carries the action name and the cartridge.
                    case MOVE:
                        alarm = new EventError181(job, library, cartridge, getComponentName(COMPONENT.SLOT));
                        break;
                    case SCAN:
                    case ERASE:
                        alarm = new EventError182(job, library, getActionName(request.getAction()), cartridge);
                        break;
                    default:
                        if (cartridge != null) {
                            alarm = new EventError228(job, library, cartridge, getActionName(request.getAction()), reasonText);
                        } else {
                            alarm = new EventError257(library, getActionName(request.getAction()), reasonText);
                        }
                        break;
                }
                alert = Lang.get("services.tape.alert.library.container.is.empty.or.full", library.getName(),
                        getDeviceType(library), getComponentName(COMPONENT.SLOT), getContainerIndex(request.getFromContainer()),
                        getReasonType(REASON_TYPE.EMPTY));
                break;
            case TAPE_DRIVE_EMPTY:
                reasonText = getReasonText(REASON_ERROR.DRIVE_EMPTY);
                switch (request.getAction()) {
                    case CREATE:
                    case EDIT:
                        break;
                    case REFRESH:
                        alarm = new EventError217(job, library, getActionName(request.getAction()),
                                getComponentName(COMPONENT.DRIVE),
                                String.valueOf(getContainerIndex(request.getFromContainer())),
                                getReasonType(REASON_TYPE.EMPTY));
                        break;
                    case MOVE:
                        // Same action split as MEDIA_SLOT_EMPTY, with the drive named as the empty
                        // component.
                        alarm = new EventError181(job, library, cartridge, getComponentName(COMPONENT.DRIVE));
                        break;
                    case SCAN:
                    case ERASE:
                        alarm = new EventError182(job, library, getActionName(request.getAction()), cartridge);
                        break;
                    default:
                        if (cartridge != null) {
                            alarm = new EventError228(job, library, cartridge, getActionName(request.getAction()), reasonText);
                        } else {
                            alarm = new EventError257(library, getActionName(request.getAction()), reasonText);
                        }
                        break;
                }
                alert = Lang.get("services.tape.alert.library.container.is.empty.or.full", library.getName(),
                        getDeviceType(library), getComponentName(COMPONENT.DRIVE), getContainerIndex(request.getFromContainer()),
                        getReasonType(REASON_TYPE.EMPTY));
                break;
            case DEVICE_REQUIRES_CLEANING:
                // The drive that needs cleaning is the source container when it is a drive, else
                // the target. CREATE and EDIT raise no EventError211, but they still get the alert
                // below.
                reasonText = getReasonText(REASON_ERROR.DEVICE_REQUIRE_CLEAN);
                switch (request.getAction()) {
                    case CREATE:
                    case EDIT:
                        break;
                    default:
                        alarm = new EventError211(job, library, getTapeLibraryDrive(request.getFromContainer(), request.getToContainer()));
                        break;
                }
                // Example: with no source container and a target drive whose index is 2,
                // getTapeLibraryDrive returns that drive, and 2 fills the index slot of the
                // cleaning alert.
                alert = Lang.get("services.tape.alert.library.requires.cleaning", library.getName(),
                        getDeviceType(library), getTapeLibraryDrive(request.getFromContainer(), request.getToContainer()).getIndex(),
                        Lang.get("common.type.drive"));
                break;
            case TAPE_MOVE_CHECK:
                reasonText = getReasonText(REASON_ERROR.DRIVE_OR_SLOT_BUSY);
                // This case has no action or cartridge branch: it always builds EventError228 and
                // a fixed drive-or-slot-busy alert.
                alarm = new EventError228(job, library, cartridge, getActionName(request.getAction()), reasonText);
                alert = Lang.get("services.tape.alert.drive.or.slot.is.busy");
                break;
            case UNABLE_TO_REWIND:
                // Unlike the other cases, the reason text is not a fixed REASON_ERROR. An
                // inherited helper builds it from the library, the cartridge and the resolved
                // drive.
                reasonText = getUnableToRewindReasonText(library, cartridge, getTapeLibraryDrive(request.getFromContainer(), request.getToContainer()));
                if (cartridge != null) {
                    alarm = new EventError228(job, library, cartridge, getActionName(request.getAction()), reasonText);
                } else {
                    alarm = new EventError257(library, getActionName(request.getAction()), reasonText);
                }
                alert = Lang.get("services.tape.alert.unable.to.rewind");
                break;
            case TAPE_DRIVE_NOT_REPORTED:
                reasonText = getReasonText(REASON_ERROR.DRIVE_NOT_REPORTED);
                if (cartridge != null) {
                    alarm = new EventError228(job, library, cartridge, getActionName(request.getAction()), reasonText);
                } else {
                    alarm = new EventError257(library, getActionName(request.getAction()), reasonText);
                }
                // The alert reuses the reason text, so both fields of the response hold the same
                // string.
                alert = reasonText.toString();
                break;
            default:
                // Reasons not listed above return here, before the final line, so the unset
                // reasonText is never dereferenced.
                return handleCommonPluginException(request);
        }

        // The alarm may be null for actions that raise no event, but reasonText is always set by
        // the cases that reach this line.
        return new ErrorInfoResponse(alarm, alert, reasonText.toString());
    }

    /**
     * Tests the throwable against an ordered chain of instanceof checks, and the first match wins.
     * If one exception type extends another, the earlier branch decides. Anything unmatched is
     * delegated to handleCommonException.
     */
    private ErrorInfoResponse handleException(ErrorInfoRequest request) {
        Throwable t = request.getThrowable();
        Job job = request.getJob();
        // As in the plugin path, the request's device must be a TapeLibrary for this cast to
        // succeed.
        TapeLibrary library = (TapeLibrary) request.getTapeDevice();
        TapeCartridge cartridge = request.getTapeCartridge();

        BasicEvent alarm = null;
        String alert = null;
        I18nKey reasonText = null;

        if (t instanceof TapeLibraryBusyException
                || t instanceof LockServiceException
                || t instanceof DuplicateOperationException) {
            // A lock-service failure and a duplicate operation are reported exactly like a busy
            // library: reason LIBRARY_NOT_GRANTED and the library-busy alert.
            reasonText = getReasonText(REASON_ERROR.LIBRARY_NOT_GRANTED);
            if (cartridge != null) {
                alarm = new EventError228(job, library, cartridge, getActionName(request.getAction()), reasonText);
            } else {
                alarm = new EventError257(library, getActionName(request.getAction()), reasonText);
            }
            alert = Lang.get("services.tape.alert.library.is.busy");
        } else if (t instanceof TapeLibraryChangerBusyException) {
            reasonText = getReasonText(REASON_ERROR.CHANGER_BUSY);
            if (cartridge != null) {
                alarm = new EventError228(job, library, cartridge, getActionName(request.getAction()), reasonText);
            } else {
                alarm = new EventError257(library, getActionName(request.getAction()), reasonText);
            }
            alert = Lang.get("services.tape.alert.changer.is.busy");
        } else if (t instanceof TapeLibraryDriveBusyException) {
            reasonText = getReasonText(REASON_ERROR.DRIVE_BUSY);
            if (cartridge != null) {
                alarm = new EventError228(job, library, cartridge, getActionName(request.getAction()), reasonText);
            } else {
                alarm = new EventError257(library, getActionName(request.getAction()), reasonText);
            }
            alert = Lang.get("services.tape.alert.library.component.is.busy", library.getName(), getDeviceType(library), getComponentName(COMPONENT.DRIVE));
        } else if (t instanceof TapeLibraryDriveEmptyException) {
            reasonText = getReasonText(REASON_ERROR.DRIVE_EMPTY);
            alarm = new EventError178(job, library, getActionName(request.getAction()));
            // The alert is the event's own description, so the alarm and the alert show the same
            // text.
            alert = alarm.getDescription();
        } else if (t instanceof TapeLibrarySlotBusyException) {
            reasonText = getReasonText(REASON_ERROR.SLOT_BUSY);
            if (cartridge != null) {
                alarm = new EventError228(job, library, cartridge, getActionName(request.getAction()), reasonText);
            } else {
                alarm = new EventError257(library, getActionName(request.getAction()), reasonText);
            }
            // A busy slot uses the empty-or-full template with the FULL reason type and the source
            // container's index. A source that is not a drive or slot makes getContainerIndex
            // throw.
            alert = Lang.get("services.tape.alert.library.container.is.empty.or.full",
                    library.getName(), getDeviceType(library), getComponentName(COMPONENT.SLOT),
                    getContainerIndex(request.getFromContainer()),
                    getReasonType(REASON_TYPE.FULL));
        } else if (t instanceof TapeCartridgeBusyException) {
            // During MOVE a busy cartridge is reported as a busy changer. Other actions report
            // that the cartridge was not granted, using the usual cartridge or library event pair.
            if (isMoving(request.getAction())) {
                reasonText = getReasonText(REASON_ERROR.CHANGER_BUSY);
                alarm = new EventError228(job, library, cartridge, getActionName(request.getAction()), reasonText);
            } else {
                reasonText = getReasonText(REASON_ERROR.CARTRIDGE_NOT_GRANTED);
                if (cartridge != null) {
                    alarm = new EventError228(job, library, cartridge, getActionName(request.getAction()), reasonText);
                } else {
                    alarm = new EventError257(library, getActionName(request.getAction()), reasonText);
                }
            }
            alert = Lang.get("services.tape.alert.changer.is.busy");
        } else if (t instanceof TapeLibraryDrivesBusyException) {
            // The all-drives-busy and all-slots-busy cases share EventError183 and differ only in
            // their alert and reason.
            alarm = new EventError183(job, library, cartridge, getActionName(request.getAction()));
            alert = Lang.get("services.tape.alert.drives.are.busy");
            reasonText = getReasonText(REASON_ERROR.DRIVE_BUSY);
        } else if (t instanceof TapeLibrarySlotsBusyException) {
            alarm = new EventError183(job, library, cartridge, getActionName(request.getAction()));
            alert = Lang.get("services.tape.alert.slots.are.busy");
            reasonText = getReasonText(REASON_ERROR.SLOT_BUSY);
        } else if (t instanceof TapeLibraryMoveCartridgeException) {
            reasonText = getReasonText(REASON_ERROR.MOVE_FAILED);
            if (cartridge != null) {
                alarm = new EventError228(job, library, cartridge, getActionName(request.getAction()), reasonText);
            } else {
                // This library-level EventError257 is built with the job as well, unlike the other
                // EventError257 calls in this class.
                alarm = new EventError257(job, library, getActionName(request.getAction()), reasonText);
            }
            // The alert is the exception's own message, not a localized key.
            alert = t.getMessage();
        } else if (t instanceof TapeDriveRequireCleaningException exception) {
            TapeLibraryDrive drive = getTapeLibraryDrive(exception.getDrive(), null);

            reasonText = getReasonText(REASON_ERROR.DEVICE_REQUIRE_CLEAN);
            switch (request.getAction()) {
                case CREATE:
                case EDIT:
                    break;
                default:
                    alarm = new EventError211(job, library, drive);
                    break;
            }

            // drive.getIndex() is read for every action, so the exception has to carry a drive for
            // this branch to produce a response.
            alert = Lang.get("services.tape.alert.library.requires.cleaning", library.getName(),
                    getDeviceType(library), drive.getIndex(), Lang.get("common.type.drive"));
        } else {
            // Returns early, so the null reasonText is never used on this path.
            return handleCommonException(request);
        }

        return new ErrorInfoResponse(alarm, alert, reasonText.toString());
    }

    /**
     * True only for the MOVE action; a null action gives false.
     */
    private boolean isMoving(ErrorInfoRequest.ACTION action) {
        return ErrorInfoRequest.ACTION.MOVE == action;
    }

    /**
     * Takes the source container when it is a drive and the target otherwise, then casts the
     * result to a drive. Example: source slot, target drive gives the drive. Null source, target
     * drive gives that drive. Both null give null.
     */
    private TapeLibraryDrive getTapeLibraryDrive(TapeCartridgeContainer from, TapeCartridgeContainer to) {
        return (TapeLibraryDrive) (from instanceof TapeLibraryDrive ? from : to);
    }

    /**
     * Reads the index from a drive or a slot. Example: a slot with index 5 yields 5. A null
     * container fails both instanceof tests and so reaches the exception, as does any other
     * container type.
     */
    private int getContainerIndex(TapeCartridgeContainer container) {
        if (container instanceof TapeLibraryDrive) {
            return ((TapeLibraryDrive) container).getIndex();
        } else if (container instanceof TapeLibrarySlot) {
            return ((TapeLibrarySlot) container).getIndex();
        }
        throw new FeatureNotSupportedException("Target container unsupported");
    }

    /**
     * Throws a TapeException with reason INTERNAL_ERROR only when all four collections report
     * nothing. If any one of them has entries, the response passes. Because && short-circuits, the
     * occupied lists are read only when the slot collection is null or empty.
     */
    public void assertResponseOk(GetLibraryInfoResponse libraryInfoResponse) throws TapeException {
        if (CollectionUtils.isNullOrEmpty(libraryInfoResponse.getSlots())
                && libraryInfoResponse.getOccupiedDrives().isEmpty()
                && libraryInfoResponse.getOccupiedNormalSlots().isEmpty()
                && libraryInfoResponse.getOccupiedMailSlots().isEmpty()) {
            // INTERNAL_ERROR has no case in handlePluginException's switch, so if this exception
            // is passed to getErrorInfo it is handled by handleCommonPluginException.
            throw new TapeException().setReason(TapeConstants.REASON.INTERNAL_ERROR);
        }
    }
}
