/*
 * Result of pinging a transporter, built by chaining fluent setters, each of which sets one field
 * and returns this. Only two values can be read back: isAvailable, and getError, which the agent
 * scan reports per VM. Boxed fields stay null until set, while the boolean fields default to
 * false, so a fresh object reads as unavailable with a null error.
 */
package com.company.product.api.services.transporter;

public class PingTransporterResponseDto {

    /**
     * Values for loggingLevel.
     */
    public enum LOGGING_LEVEL { AUTO, DEBUG }

    /**
     * Values for type.
     */
    public enum TYPE { GENERIC, VMAGENT }

    /**
     * Boxed, so an unset id, port, range bound or load factor is null rather than 0.
     */
    private Long id;
    private String name;
    private String description;
    private String host;
    private Integer port;
    /**
     * dataPortRangeStart and dataPortRangeEnd are set independently; nothing here orders them or
     * checks one against the other.
     */
    private Integer dataPortRangeStart;
    private Integer dataPortRangeEnd;
    private Integer loadFactor;
    private LOGGING_LEVEL loggingLevel;
    private Integer additionalLoadFactor;
    /**
     * Primitive flags: each reads false until its setter is called.
     */
    private boolean preventModification;
    private boolean proxyTransporter;
    private boolean local;
    private String fingerprint;
    private String versionNumber;
    private String uuid;
    private boolean available;
    private TYPE type;
    /**
     * Null unless setError was called; getError returns it unchanged.
     */
    private String error;

    /**
     * Returns this so calls chain, e.g. new
     * PingTransporterResponseDto().setId(1L).setAvailable(true).setError(null).
     */
    public PingTransporterResponseDto setId(Long id) {
        this.id = id;
        return this;
    }

    public PingTransporterResponseDto setName(String name) {
        this.name = name;
        return this;
    }

    public PingTransporterResponseDto setDescription(String description) {
        this.description = description;
        return this;
    }

    public PingTransporterResponseDto setHost(String host) {
        this.host = host;
        return this;
    }

    public PingTransporterResponseDto setPort(Integer port) {
        this.port = port;
        return this;
    }

    public PingTransporterResponseDto setDataPortRangeStart(Integer dataPortRangeStart) {
        this.dataPortRangeStart = dataPortRangeStart;
        return this;
    }

    public PingTransporterResponseDto setDataPortRangeEnd(Integer dataPortRangeEnd) {
        this.dataPortRangeEnd = dataPortRangeEnd;
        return this;
    }

    public PingTransporterResponseDto setLoadFactor(Integer loadFactor) {
        this.loadFactor = loadFactor;
        return this;
    }

    public PingTransporterResponseDto setLoggingLevel(LOGGING_LEVEL loggingLevel) {
        this.loggingLevel = loggingLevel;
        return this;
    }

    public PingTransporterResponseDto setAdditionalLoadFactor(Integer additionalLoadFactor) {
        this.additionalLoadFactor = additionalLoadFactor;
        return this;
    }

    public PingTransporterResponseDto setPreventModification(boolean preventModification) {
        this.preventModification = preventModification;
        return this;
    }

    public PingTransporterResponseDto setProxyTransporter(boolean proxyTransporter) {
        this.proxyTransporter = proxyTransporter;
        return this;
    }

    public PingTransporterResponseDto setLocal(boolean local) {
        this.local = local;
        return this;
    }

    public PingTransporterResponseDto setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
        return this;
    }

    public PingTransporterResponseDto setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
        return this;
    }

    public PingTransporterResponseDto setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public PingTransporterResponseDto setAvailable(boolean available) {
        this.available = available;
        return this;
    }

    public PingTransporterResponseDto setType(TYPE type) {
        this.type = type;
        return this;
    }

    public PingTransporterResponseDto setError(String error) {
        this.error = error;
        return this;
    }

    /**
     * false on a new object until setAvailable(true) is called.
     */
    public boolean isAvailable() {
        return available;
    }

    public String getError() {
        return error;
    }
}
