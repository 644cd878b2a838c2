/*
 * Base class for library operations on a cartridge. It wires in the library, plugin and operation
 * services and the load and unload operations. It builds error information from a failure and its
 * context, and puts a cartridge back after a failed step by running the unload operation. It also
 * tells whether a failure was a write-protect refusal. The alerter it logs through is inherited
 * from AbstractTapeOperation.
 */
package com.company.product.services.tape.device.library.core.operation;

import org.springframework.beans.factory.annotation.Autowired;

import com.company.product.api.plugin.features.tape.TapeConstants;
import com.company.product.api.plugin.features.tape.TapeException;
import com.company.product.services.job.management.core.model.Job;
import com.company.product.services.tape.cartridge.core.model.TapeCartridge;
import com.company.product.services.tape.core.call.ErrorInfoRequest;
import com.company.product.services.tape.core.call.ErrorInfoResponse;
import com.company.product.services.tape.core.operation.AbstractTapeOperation;
import com.company.product.services.tape.device.library.core.TapeLibraryExceptionProcessingService;
import com.company.product.services.tape.device.library.core.TapeLibraryOperationService;
import com.company.product.services.tape.device.library.core.TapeLibraryPluginService;
import com.company.product.services.tape.device.library.core.TapeLibraryService;
import com.company.product.services.tape.device.library.core.call.UnloadTapeCartridgeRequest;
import com.company.product.services.tape.device.library.core.model.TapeLibrary;
import com.company.product.services.tape.device.library.core.model.TapeLibraryDrive;
import com.company.product.services.tape.device.library.core.model.TapeLibrarySlot;
import com.company.product.services.util.logging.Options;

/** What the operations on a cartridge in a library share. */
public abstract class AbstractTapeLibraryOperation extends AbstractTapeOperation {

    @Autowired
    protected TapeLibraryService tapeLibraryService;
    @Autowired
    protected TapeLibraryPluginService tapeLibraryPluginService;
    @Autowired
    protected TapeLibraryOperationService tapeLibraryOperationService;
    @Autowired
    protected LoadTapeCartridgeOperation loadTapeCartridgeOperation;
    @Autowired
    protected UnloadTapeCartridgeOperation unloadTapeCartridgeOperation;
    @Autowired
    private TapeLibraryExceptionProcessingService tapeLibraryExceptionProcessingService;

    /**
     * Packs the failure and its context into one ErrorInfoRequest and returns what the exception
     * processing service makes of it.
     */
    protected ErrorInfoResponse getErrorInfo(Throwable t, Job job, TapeLibrary library, TapeLibraryDrive drive,
                                             TapeLibrarySlot slot, TapeCartridge cartridge, ErrorInfoRequest.ACTION action) {
        return tapeLibraryExceptionProcessingService.getErrorInfo(new ErrorInfoRequest(t, job, library, drive, slot, cartridge, action));
    }

    /** Moves the cartridge from the drive back to the slot, or to a free one; a failure is only logged. */
    protected void restoreCartridgeAfterFailure(TapeLibrary library, TapeLibraryDrive drive, TapeCartridge cartridge,
                                                TapeLibrarySlot slot, ErrorInfoRequest.ACTION action) {
        // Catches Throwable, so a failing restore never reaches the caller, and the original
        // failure stays the one the caller handles.
        try {
            // The drive is used only for this log prefix; the unload itself finds the drive from
            // where the cartridge is stored.
            alerter.l7info(Options.prefixedBy(library, drive, cartridge), "services.tape.cartridge.restore", cartridge, slot);
            // If the built request carries no slot, the unload operation takes the first free
            // slot. If there is none, it throws TapeLibrarySlotsBusyException, which is then only
            // logged.
            unloadTapeCartridgeOperation.run(UnloadTapeCartridgeRequest.createRequestForOperation(cartridge, slot, action));
        } catch (Throwable t) {
            alerter.error(t);
        }
    }

    /**
     * Returns false for null and for every other exception type; only a TapeException whose reason
     * is WRITE_PROTECTED counts.
     */
    protected boolean isFailedByWriteProtected(Throwable t) {
        return t instanceof TapeException && ((TapeException) t).getReason() == TapeConstants.REASON.WRITE_PROTECTED;
    }
}
