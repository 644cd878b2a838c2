/*
 * Stand-in for the connection to a transporter: a ping is a TCP connect to the host and port
 * of the transporter host, which may answer with one line "uuid version os".
 */
package com.company.product.services.transporter.core.connection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import org.springframework.stereotype.Component;

import com.company.product.services.transporter.core.call.PingTransporterResponse;
import com.company.product.services.transporter.transporterHost.model.TransporterHost;

@Component
public class TransporterConnection {

    private static final int TIMEOUT_MILLIS = 1000;

    public PingTransporterResponse ping(TransporterHost th) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(th.getHost(), th.getPort()), TIMEOUT_MILLIS);
            socket.setSoTimeout(TIMEOUT_MILLIS);
            String line = null;
            try {
                line = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
            } catch (SocketTimeoutException e) {
                // the transporter answered the connect but sent no identity
            }
            String[] identity = line == null ? new String[0] : line.trim().split(" ", 3);
            return new PingTransporterResponse(null, part(identity, 0), part(identity, 1), part(identity, 2), null);
        } catch (IOException e) {
            return new PingTransporterResponse(PingTransporterResponse.TRANSPORTER_CONNECTION_ERROR.CANNOT_CONNECT, null, null, null, null);
        }
    }

    private static String part(String[] identity, int index) {
        return identity.length > index && !identity[index].isBlank() ? identity[index] : null;
    }
}
