/*
 * Turns a failure met while working on a standalone drive into error info. Tape exceptions raised
 * by the plugin and every other throwable go down two different handlers of the base class.
 */
package com.company.product.services.tape.device.drive.core;

import org.springframework.stereotype.Service;

import com.company.product.api.plugin.features.tape.TapeException;
import com.company.product.services.tape.core.AbstractTapeExceptionProcessingService;
import com.company.product.services.tape.core.call.ErrorInfoRequest;
import com.company.product.services.tape.core.call.ErrorInfoResponse;

/** The error processing of a standalone drive: a plugin failure or any other. */
@Service
public class TapeDriveExceptionProcessingService extends AbstractTapeExceptionProcessingService {

    @Override
    public ErrorInfoResponse getErrorInfo(ErrorInfoRequest request) {
        // instanceof is false for a null throwable, so a request without one takes the common
        // path.
        return request.getThrowable() instanceof TapeException
                ? handleCommonPluginException(request) : handleCommonException(request);
    }
}
