/*
 * The immutable result of editing a transporter: the host plus an optional connection error, both
 * fixed at construction.
 */
package com.company.product.services.transporter.core.call;

import com.company.product.services.transporter.transporterHost.model.TransporterHost;

public class EditTransporterResponse {

    private final TransporterHost transporterHost;
    private final PingTransporterResponse.TRANSPORTER_CONNECTION_ERROR error;

    public EditTransporterResponse(TransporterHost transporterHost) {
        // Delegates with a null error, which is how this response shows that no connection error
        // was recorded.
        this(transporterHost, null);
    }

    public EditTransporterResponse(TransporterHost transporterHost, PingTransporterResponse.TRANSPORTER_CONNECTION_ERROR error) {
        this.transporterHost = transporterHost;
        this.error = error;
    }

    public TransporterHost getTransporterHost() {
        return transporterHost;
    }

    public PingTransporterResponse.TRANSPORTER_CONNECTION_ERROR getError() {
        return error;
    }
}
