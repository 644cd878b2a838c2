/*
 * Shared base for services that turn a failed tape action into an ErrorInfoResponse, which holds
 * an alarm event, an alert string and a reason text. Subclasses implement getErrorInfo and build
 * their answers from the helpers here, which derive localized message keys from enum constants and
 * device types. Failures with no specific handling go through the two common handlers. Both end in
 * commonResponse, which picks the alarm type by whether a cartridge is involved.
 */
package com.company.product.services.tape.core;

import org.springframework.beans.factory.annotation.Autowired;

import com.company.product.api.plugin.features.tape.TapeException;
import com.company.product.services.event.Alerter;
import com.company.product.services.event.core.interfaces.BasicEvent;
import com.company.product.services.i18n.Lang;
import com.company.product.services.i18n.keys.I18nKey;
import com.company.product.services.tape.cartridge.core.model.TapeCartridge;
import com.company.product.services.tape.core.call.ErrorInfoRequest;
import com.company.product.services.tape.core.call.ErrorInfoResponse;
import com.company.product.services.tape.core.event.EventError228;
import com.company.product.services.tape.core.event.EventError257;
import com.company.product.services.tape.core.model.TapeCartridgeContainer;
import com.company.product.services.tape.device.core.model.Drive;
import com.company.product.services.tape.device.core.model.TapeDevice;

/** Turns a failed tape action into its alarm, alert text and reason text. */
public abstract class AbstractTapeExceptionProcessingService {

    /**
     * Each constant names a reason key, for example DRIVE_OR_SLOT_BUSY reads
     * services.tape.reason.drive.or.slot.busy, so renaming a constant needs a matching message
     * key.
     */
    protected enum REASON_ERROR {
        CHANGER_BAD_STATE, DRIVE_BUSY, CHANGER_BUSY, SLOT_FULL, DRIVE_FULL, SLOT_EMPTY, DRIVE_EMPTY,
        DEVICE_REQUIRE_CLEAN, DRIVE_OR_SLOT_BUSY, DRIVE_NOT_REPORTED, LIBRARY_NOT_GRANTED, SLOT_BUSY,
        CARTRIDGE_NOT_GRANTED, MOVE_FAILED
    }

    protected enum COMPONENT { DRIVE, SLOT, CHANGER }

    protected enum REASON_TYPE { EMPTY, FULL }

    @Autowired
    protected Alerter alerter;

    public abstract ErrorInfoResponse getErrorInfo(ErrorInfoRequest request);

    /**
     * Returns a key object, unlike the name helpers below, which return text already resolved
     * through Lang.get.
     */
    protected I18nKey getReasonText(REASON_ERROR reason) {
        return new I18nKey(key("services.tape.reason.", reason));
    }

    protected String getActionName(ErrorInfoRequest.ACTION action) {
        return Lang.get(key("services.tape.action.", action));
    }

    protected String getComponentName(COMPONENT component) {
        return Lang.get(key("services.tape.component.", component));
    }

    protected String getReasonType(REASON_TYPE type) {
        return Lang.get(key("services.tape.reason.type.", type));
    }

    protected String getDeviceType(TapeDevice device) {
        // Any device that is not a Drive, including a null device, is labelled as a library.
        return Lang.get(device instanceof Drive ? "common.type.drive" : "common.type.library");
    }

    protected String getHardwareFailure(TapeDevice device) {
        return Lang.get("services.tape.alert.hardware.failure", device.getName(), getDeviceType(device));
    }

    protected String getHardwareFailureByCartridge(TapeDevice device, TapeCartridge cartridge) {
        return Lang.get("services.tape.alert.hardware.failure.cartridge", device.getName(), getDeviceType(device),
                cartridge.getName());
    }

    protected I18nKey getUnableToRewindReasonText(TapeDevice device, TapeCartridge cartridge, TapeCartridgeContainer drive) {
        // A missing cartridge or drive shows as a dash; for example, no cartridge in drive 2 gives
        // the arguments -, 2 and the device name.
        return new I18nKey("services.tape.reason.unable.to.rewind", cartridge == null ? "-" : cartridge.getName(),
                drive == null ? "-" : drive.getIndex(), device.getName());
    }

    /** A plugin failure that the device's own switch does not know: its reason or message is the reason text. */
    protected ErrorInfoResponse handleCommonPluginException(ErrorInfoRequest request) {
        // The throwable must be a TapeException because it is cast without a check; the plugin's
        // reason is used over its message when both exist.
        TapeException t = (TapeException) request.getThrowable();
        I18nKey reasonText = new I18nKey("services.tape.reason.plugin.error",
                t.getReason() != null ? t.getReason() : t.getMessage());
        return commonResponse(request, reasonText, getHardwareFailure(request.getTapeDevice()));
    }

    /** Any other failure: its message, or its type where it has none, is the reason and the alert. */
    protected ErrorInfoResponse handleCommonException(ErrorInfoRequest request) {
        Throwable t = request.getThrowable();
        // A null throwable gives a null description, and one with no message falls back to its
        // class name, so a bare NullPointerException yields NullPointerException.
        String description = t == null ? null : t.getMessage() != null ? t.getMessage() : t.getClass().getSimpleName();
        I18nKey reasonText = new I18nKey("services.tape.reason.unexpected", description);
        return commonResponse(request, reasonText, reasonText.toString());
    }

    private ErrorInfoResponse commonResponse(ErrorInfoRequest request, I18nKey reasonText, String alert) {
        String action = getActionName(request.getAction());
        // A known cartridge gets event 228, which includes the cartridge; otherwise event 257
        // covers the device alone.
        BasicEvent alarm = request.getTapeCartridge() != null
                ? new EventError228(request.getJob(), request.getTapeDevice(), request.getTapeCartridge(), action, reasonText)
                : new EventError257(request.getJob(), request.getTapeDevice(), action, reasonText);
        return new ErrorInfoResponse(alarm, alert, reasonText.toString());
    }

    private static String key(String prefix, Enum<?> value) {
        // Lower-cases the constant and turns underscores into dots, so SLOT_EMPTY with the prefix
        // services.tape.reason. gives services.tape.reason.slot.empty.
        return prefix + value.name().toLowerCase().replace('_', '.');
    }
}
