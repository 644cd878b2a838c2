/*
 * A Spring service that pings a transporter through the transporter connection and raises an info
 * message when transporter load changes.
 */
package com.company.product.services.transporter.core;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.company.product.services.event.Alerter;
import com.company.product.services.transporter.core.call.PingTransporterRequest;
import com.company.product.services.transporter.core.call.PingTransporterResponse;
import com.company.product.services.transporter.core.connection.TransporterConnection;

@Service
public class TransporterService {

    public enum VM_AGENT_STATE { RUNNING, FINISHED }

    @Autowired
    private TransporterConnection transporterConnection;
    @Autowired
    private Alerter alerter;

    public PingTransporterResponse ping(PingTransporterRequest request) {
        // Only the request's transporter host is passed on; a proxy host set on the request is not
        // used here.
        return transporterConnection.ping(request.getTransporterHost());
    }

    public void handleTransporterLoadChanged() {
        // Sends the message key with no arguments.
        alerter.l7info("services.transporter.load.changed");
    }
}
