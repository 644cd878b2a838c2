/*
 * An immutable value whose fields are all set once by its constructor. Any field may be null, and
 * nothing here forces the error and the identity fields to exclude each other.
 */
package com.company.product.services.transporter.core.call;

/** What a transporter answered: its identity, or the error that kept it from answering. */
public class PingTransporterResponse {

    /**
     * The kinds of failure a ping can report; a null error in a response means none was given.
     */
    public enum TRANSPORTER_CONNECTION_ERROR { CANNOT_CONNECT, OUT_OF_DATE, NO_INSTALLED_VM_AGENT, ID_ALREADY_EXISTED }

    private final TRANSPORTER_CONNECTION_ERROR error;
    private final String uuid;
    private final String version;
    private final String os;
    private final String fingerprint;

    /**
     * The arguments are stored in the order given: error, uuid, version, os, fingerprint. Every
     * field is a String except error.
     */
    public PingTransporterResponse(TRANSPORTER_CONNECTION_ERROR error, String uuid, String version, String os, String fingerprint) {
        this.error = error;
        this.uuid = uuid;
        this.version = version;
        this.os = os;
        this.fingerprint = fingerprint;
    }

    public TRANSPORTER_CONNECTION_ERROR getError() {
        return error;
    }

    public String getUuid() {
        return uuid;
    }

    public String getVersion() {
        return version;
    }

    public String getOs() {
        return os;
    }

    public String getFingerprint() {
        return fingerprint;
    }
}
