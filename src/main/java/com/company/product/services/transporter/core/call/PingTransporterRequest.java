/*
 * A fluent holder for the transporter host to ping and an optional proxy host; the setters return
 * this for chaining.
 */
package com.company.product.services.transporter.core.call;

import com.company.product.services.transporter.transporterHost.model.TransporterHost;

public class PingTransporterRequest {

    private TransporterHost transporterHost;
    private TransporterHost proxyTransporterHost;

    /**
     * TransporterService.ping reads this as the host to reach.
     */
    public TransporterHost getTransporterHost() {
        return transporterHost;
    }

    public PingTransporterRequest setTransporterHost(TransporterHost transporterHost) {
        this.transporterHost = transporterHost;
        return this;
    }

    public PingTransporterRequest setProxyTransporterHost(TransporterHost proxyTransporterHost) {
        this.proxyTransporterHost = proxyTransporterHost;
        return this;
    }
}
