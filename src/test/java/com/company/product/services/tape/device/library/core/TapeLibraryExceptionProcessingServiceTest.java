/*
 * Checks how TapeLibraryExceptionProcessingService turns a failure in a library operation into an
 * ErrorInfoResponse: an alarm with code and description if any, an alert text and a reason text.
 * The models are never saved; their name and indices (library L1, cartridge AB0001, drive 2, slot
 * 7) appear in the expected texts. info() builds the ErrorInfoRequest from a throwable, a source
 * container, the cartridge and the action, and reason() wraps a plugin reason in a TapeException
 * taken from the slot. The cases show the outcome changing with the reason or exception type, the
 * action and whether a cartridge is given.
 */
package com.company.product.services.tape.device.library.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.company.product.api.plugin.features.tape.TapeConstants;
import com.company.product.api.plugin.features.tape.TapeException;
import com.company.product.api.plugin.features.tape.library.call.GetLibraryInfoResponse;
import com.company.product.services.ContextTest;
import com.company.product.services.core.exceptions.FeatureNotSupportedException;
import com.company.product.services.tape.cartridge.core.exception.TapeCartridgeBusyException;
import com.company.product.services.tape.cartridge.core.model.TapeCartridge;
import com.company.product.services.tape.core.call.ErrorInfoRequest;
import com.company.product.services.tape.core.call.ErrorInfoRequest.ACTION;
import com.company.product.services.tape.core.call.ErrorInfoResponse;
import com.company.product.services.tape.core.model.TapeCartridgeContainer;
import com.company.product.services.tape.device.library.core.exception.TapeDriveRequireCleaningException;
import com.company.product.services.tape.device.library.core.exception.TapeLibraryBusyException;
import com.company.product.services.tape.device.library.core.exception.TapeLibraryDriveEmptyException;
import com.company.product.services.tape.device.library.core.exception.TapeLibraryDrivesBusyException;
import com.company.product.services.tape.device.library.core.exception.TapeLibraryMoveCartridgeException;
import com.company.product.services.tape.device.library.core.model.TapeLibrary;
import com.company.product.services.tape.device.library.core.model.TapeLibraryDrive;
import com.company.product.services.tape.device.library.core.model.TapeLibrarySlot;
import com.company.product.services.util.lock.LockServiceException;
import com.company.product.services.util.operation.exception.DuplicateOperationException;

class TapeLibraryExceptionProcessingServiceTest extends ContextTest {

    private final TapeLibrary library = new TapeLibrary();
    private final TapeCartridge cartridge = new TapeCartridge();
    private final TapeLibraryDrive drive = new TapeLibraryDrive();
    private final TapeLibrarySlot slot = new TapeLibrarySlot();

    /**
     * This runs for each test, since JUnit creates a new instance per test method by default, so
     * every test starts from these values.
     */
    TapeLibraryExceptionProcessingServiceTest() {
        library.setName("L1");
        cartridge.setName("AB0001");
        drive.setIndex(2);
        slot.setIndex(7);
    }

    /**
     * The second argument is null in every request here, and the slot is always passed as the
     * container after from, whatever from is.
     */
    private ErrorInfoResponse info(Throwable t, TapeCartridgeContainer from, TapeCartridge tape, ACTION action) {
        return bean(TapeLibraryExceptionProcessingService.class)
                .getErrorInfo(new ErrorInfoRequest(t, null, library, from, slot, tape, action));
    }

    private ErrorInfoResponse reason(TapeConstants.REASON reason, TapeCartridge tape, ACTION action) {
        return info(new TapeException().setReason(reason), slot, tape, action);
    }

    /**
     * A response without an alarm compares as a null code, so passing null asserts that no alarm
     * was raised.
     */
    private static void assertInfo(Integer code, String alert, String reason, ErrorInfoResponse response) {
        assertEquals(code, response.getAlarm() == null ? null : response.getAlarm().getCode());
        assertEquals(alert, response.getAlert());
        assertEquals(reason, response.getReasonText());
    }

    @Test
    void getErrorInfoTurnsAPluginReasonIntoAlarmAlertAndReason() {
        ErrorInfoResponse response = reason(TapeConstants.REASON.TAPE_DRIVE_BUSY, cartridge, ACTION.SCAN);
        assertInfo(228, "The drive of library L1 is busy.", "The drive is busy.", response);
        // The alarm description joins the action, the cartridge, the library and the reason text.
        assertEquals("Job -: scan of cartridge AB0001 on L1 failed: The drive is busy.", response.getAlarm().getDescription());
    }

    @Test
    void assertResponseOkRefusesALibraryThatReportsNothing() throws TapeException {
        TapeLibraryExceptionProcessingService service = bean(TapeLibraryExceptionProcessingService.class);
        // A response with a drive list, or with no list but one map entry, passes; one with
        // nothing in any part is refused as INTERNAL_ERROR.
        service.assertResponseOk(new GetLibraryInfoResponse(List.of(1, 2), Map.of(), Map.of(), Map.of()));
        service.assertResponseOk(new GetLibraryInfoResponse(null, Map.of(1, "AB0001"), Map.of(), Map.of()));
        TapeException e = assertThrows(TapeException.class,
                () -> service.assertResponseOk(new GetLibraryInfoResponse(List.of(), Map.of(), Map.of(), Map.of())));
        assertEquals(TapeConstants.REASON.INTERNAL_ERROR, e.getReason());
    }

    @Test
    void badMediaChangerDependsOnActionAndCartridge() {
        // For a bad media changer the result changes with action and cartridge: REFRESH with a
        // cartridge gives 218 and names it, and EDIT without one gives 178. MOVE gives 228 and
        // SCAN without a cartridge gives 257, and these last two use the reason as the alert.
        assertInfo(218, "Hardware failure of library L1 with cartridge AB0001.", "The media changer is in a bad state.",
                reason(TapeConstants.REASON.TAPE_BAD_MEDIA_CHANGER, cartridge, ACTION.REFRESH));
        assertInfo(178, "Hardware failure of library L1.", "The media changer is in a bad state.",
                reason(TapeConstants.REASON.TAPE_BAD_MEDIA_CHANGER, null, ACTION.EDIT));
        assertInfo(228, "The media changer is in a bad state.", "The media changer is in a bad state.",
                reason(TapeConstants.REASON.TAPE_BAD_MEDIA_CHANGER, cartridge, ACTION.MOVE));
        assertInfo(257, "The media changer is in a bad state.", "The media changer is in a bad state.",
                reason(TapeConstants.REASON.TAPE_BAD_MEDIA_CHANGER, null, ACTION.SCAN));
    }

    @Test
    void busyAndContainerReasonsPickTheirEventByAction() {
        // A busy changer on CREATE gives an alert and a reason but no alarm, while on REFRESH it
        // raises 216.
        assertInfo(null, "The changer of library L1 is busy.", "The media changer is busy.",
                reason(TapeConstants.REASON.TAPE_MEDIA_DEVICE_BUSY, cartridge, ACTION.CREATE));
        assertInfo(216, "The changer of library L1 is busy.", "The media changer is busy.",
                reason(TapeConstants.REASON.TAPE_MEDIA_DEVICE_BUSY, null, ACTION.REFRESH));
        ErrorInfoResponse refresh = reason(TapeConstants.REASON.MEDIA_SLOT_FULL, null, ACTION.REFRESH);
        // The slot-full text names the slot by its index from the request, slot 7.
        assertInfo(217, "slot 7 of library L1 is full.", "The slot is full.", refresh);
        assertEquals("Job -: refresh on L1 failed: slot 7 is full.", refresh.getAlarm().getDescription());
        // An empty slot on MOVE, an empty drive on ERASE and calibration on SCAN each raise their
        // own code.
        assertEquals(181, reason(TapeConstants.REASON.MEDIA_SLOT_EMPTY, cartridge, ACTION.MOVE).getAlarm().getCode());
        assertEquals(182, reason(TapeConstants.REASON.TAPE_DRIVE_EMPTY, cartridge, ACTION.ERASE).getAlarm().getCode());
        assertEquals(228, reason(TapeConstants.REASON.TAPE_UNDER_CALIBRATION, cartridge, ACTION.SCAN).getAlarm().getCode());
    }

    @Test
    void drivesNamedByTheRequestContainers() {
        // With the drive as source container the cleaning texts name drive 2.
        ErrorInfoResponse cleaning = info(new TapeException().setReason(TapeConstants.REASON.DEVICE_REQUIRES_CLEANING),
                drive, cartridge, ACTION.SCAN);
        assertInfo(211, "drive 2 of library L1 requires cleaning.", "The drive requires cleaning.", cleaning);
        // Here the slot is the source and the drive is the second container, yet the text still
        // names drive 2, so the drive is found in either position.
        ErrorInfoResponse load = bean(TapeLibraryExceptionProcessingService.class).getErrorInfo(new ErrorInfoRequest(
                new TapeException().setReason(TapeConstants.REASON.DEVICE_REQUIRES_CLEANING), null, library, slot, drive, cartridge, ACTION.MOVE));
        assertInfo(211, "drive 2 of library L1 requires cleaning.", "The drive requires cleaning.", load);
        // A rewind failure puts cartridge, drive and library into the reason text and keeps the
        // alert generic.
        assertInfo(228, "The cartridge can not be rewound.", "Cartridge AB0001 in drive 2 of L1 can not be rewound.",
                info(new TapeException().setReason(TapeConstants.REASON.UNABLE_TO_REWIND), drive, cartridge, ACTION.ERASE));
        assertInfo(257, "The library does not report the drive.", "The library does not report the drive.",
                reason(TapeConstants.REASON.TAPE_DRIVE_NOT_REPORTED, null, ACTION.SCAN));
    }

    @Test
    void pluginExceptionsOutsideTheSwitchGoToTheCommonHandler() {
        // Plugin failures without specific handling get the common texts: a TapeException without
        // a reason shows its message, and one with TAPE_NOT_READY shows the reason name; the codes
        // differ, 228 with a cartridge on SCAN and 257 without one on ERASE.
        assertInfo(228, "Hardware failure of library L1.", "The tape plugin failed: no tape.",
                info(new TapeException("no tape"), slot, cartridge, ACTION.SCAN));
        assertInfo(257, "Hardware failure of library L1.", "The tape plugin failed: TAPE_NOT_READY.",
                reason(TapeConstants.REASON.TAPE_NOT_READY, null, ACTION.ERASE));
    }

    @Test
    void otherThrowablesFollowTheirTypeFamily() {
        // Library busy, lock and duplicate operation failures all map to the same texts and code.
        for (Throwable busy : List.of(new TapeLibraryBusyException("busy"), new LockServiceException("locked"),
                new DuplicateOperationException("twice"))) {
            assertInfo(228, "The library is used by another operation.", "The library is used by another operation.",
                    info(busy, slot, cartridge, ACTION.SCAN));
        }
        ErrorInfoResponse empty = info(new TapeLibraryDriveEmptyException("empty"), slot, cartridge, ACTION.SCAN);
        // For an empty drive the alert repeats the alarm description.
        assertEquals(empty.getAlarm().getDescription(), empty.getAlert());
        // A busy cartridge reads as a busy changer on MOVE with a cartridge, but as a cartridge in
        // use on SCAN without one.
        assertEquals("The media changer is busy.", info(new TapeCartridgeBusyException("b"), slot, cartridge, ACTION.MOVE).getReasonText());
        assertEquals("The cartridge is used by another operation.",
                info(new TapeCartridgeBusyException("b"), slot, null, ACTION.SCAN).getReasonText());
        assertInfo(183, "All drives are busy.", "The drive is busy.",
                info(new TapeLibraryDrivesBusyException("all"), slot, cartridge, ACTION.SCAN));
        // A failed move shows the exception message as the alert.
        assertEquals("arm stuck", info(new TapeLibraryMoveCartridgeException("arm stuck"), slot, null, ACTION.MOVE).getAlert());
        // The cleaning exception carries the drive itself, so it raises the cleaning alarm 211
        // even though the slot is the source.
        assertEquals(211, info(new TapeDriveRequireCleaningException("clean", drive), slot, cartridge, ACTION.SCAN)
                .getAlarm().getCode());
        // Other exceptions become "Unexpected error: " with the message and a final period;
        // without a message the simple class name is used.
        assertInfo(257, "Unexpected error: Target container unsupported.", "Unexpected error: Target container unsupported.",
                info(new FeatureNotSupportedException("Target container unsupported"), slot, null, ACTION.SCAN));
        assertEquals("Unexpected error: IllegalStateException.",
                info(new IllegalStateException(), slot, null, ACTION.SCAN).getReasonText());
    }
}
