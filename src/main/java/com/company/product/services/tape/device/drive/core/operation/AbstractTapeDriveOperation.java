/*
 * Gives each standalone drive operation the drive service and the plugin lookup. It also offers a
 * shortcut that wraps a failure with its job, drive, cartridge and action into an error info
 * request, and has the drive's exception processing turn it into a response.
 */
package com.company.product.services.tape.device.drive.core.operation;

import org.springframework.beans.factory.annotation.Autowired;

import com.company.product.services.job.management.core.model.Job;
import com.company.product.services.tape.cartridge.core.model.TapeCartridge;
import com.company.product.services.tape.core.call.ErrorInfoRequest;
import com.company.product.services.tape.core.call.ErrorInfoResponse;
import com.company.product.services.tape.core.operation.AbstractTapeOperation;
import com.company.product.services.tape.device.drive.core.TapeDriveExceptionProcessingService;
import com.company.product.services.tape.device.drive.core.TapeDrivePluginService;
import com.company.product.services.tape.device.drive.core.TapeDriveService;
import com.company.product.services.tape.device.drive.core.model.TapeDrive;

/** What the operations on a cartridge in a standalone drive share. */
public abstract class AbstractTapeDriveOperation extends AbstractTapeOperation {

    @Autowired
    protected TapeDriveService tapeDriveService;
    @Autowired
    protected TapeDrivePluginService tapeDrivePluginService;
    /**
     * Private, unlike the other two services, so subclasses reach it only through getErrorInfo.
     */
    @Autowired
    private TapeDriveExceptionProcessingService tapeDriveExceptionProcessingService;

    protected ErrorInfoResponse getErrorInfo(Throwable t, Job job, TapeDrive drive, TapeCartridge cartridge, ErrorInfoRequest.ACTION action) {
        // The two request slots between the drive and the cartridge are always null from here, so
        // the processing sees only the drive and the cartridge as the place of the failure.
        return tapeDriveExceptionProcessingService.getErrorInfo(new ErrorInfoRequest(t, job, drive, null, null, cartridge, action));
    }
}
