/*
 * Request passed to a drive plugin's scanCartridge; the uuid is fixed at construction, while the
 * progress listener and stop callback can be replaced through setters. The library variant extends
 * it with a drive.
 */
package com.company.product.api.plugin.features.tape.drive.call;

import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;

/** Scans the loaded cartridge with this header uuid; progress goes to the listener, the callback says when to stop. */
public class ScanCartridgeRequest {

    private final String uuid;
    /**
     * These defaults let a plugin call both hooks without setup: an unset listener ignores every
     * percent, and an unset callback never asks to stop.
     */
    private IntConsumer progressListener = percent -> { };
    private BooleanSupplier stopCheckCallback = () -> false;

    public ScanCartridgeRequest(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }

    public IntConsumer getProgressListener() {
        return progressListener;
    }

    public void setProgressListener(IntConsumer progressListener) {
        this.progressListener = progressListener;
    }

    public BooleanSupplier getStopCheckCallback() {
        return stopCheckCallback;
    }

    public void setStopCheckCallback(BooleanSupplier stopCheckCallback) {
        this.stopCheckCallback = stopCheckCallback;
    }

    @Override
    public String toString() {
        return "scan of " + uuid;
    }
}
