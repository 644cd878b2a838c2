/*
 * Immutable record of one failure handed to getErrorInfo: the error, the job, the device, the
 * source and target containers, the cartridge and the action under way.
 */
package com.company.product.services.tape.core.call;

import com.company.product.services.job.management.core.model.Job;
import com.company.product.services.tape.cartridge.core.model.TapeCartridge;
import com.company.product.services.tape.core.model.TapeCartridgeContainer;
import com.company.product.services.tape.device.core.model.TapeDevice;

/** What failed, during which action, on which device, containers and cartridge. */
public class ErrorInfoRequest {

    /**
     * Each constant names its display text through getActionName, for example MOVE reads
     * services.tape.action.move.
     */
    public enum ACTION { CREATE, EDIT, REFRESH, MOVE, SCAN, ERASE }

    private final Throwable throwable;
    private final Job job;
    private final TapeDevice tapeDevice;
    private final TapeCartridgeContainer fromContainer;
    private final TapeCartridgeContainer toContainer;
    private final TapeCartridge tapeCartridge;
    /**
     * Must be non-null before commonResponse runs, because its name() is read to build the key.
     */
    private final ACTION action;

    /**
     * This class accepts null for any argument; the common handlers cope with a null throwable and
     * a null cartridge.
     */
    public ErrorInfoRequest(Throwable throwable, Job job, TapeDevice tapeDevice, TapeCartridgeContainer fromContainer,
                            TapeCartridgeContainer toContainer, TapeCartridge tapeCartridge, ACTION action) {
        this.throwable = throwable;
        this.job = job;
        this.tapeDevice = tapeDevice;
        this.fromContainer = fromContainer;
        this.toContainer = toContainer;
        this.tapeCartridge = tapeCartridge;
        this.action = action;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public Job getJob() {
        return job;
    }

    public TapeDevice getTapeDevice() {
        return tapeDevice;
    }

    public TapeCartridgeContainer getFromContainer() {
        return fromContainer;
    }

    public TapeCartridgeContainer getToContainer() {
        return toContainer;
    }

    public TapeCartridge getTapeCartridge() {
        return tapeCartridge;
    }

    public ACTION getAction() {
        return action;
    }
}
