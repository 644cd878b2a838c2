/*
 * A mutable request that carries the settings of an existing transporter to update, filled through
 * fluent setters that return this. It repeats the fields of AddTransporterRequest up to
 * fingerprint and adds changeCertificate. Unlike that class, its Boolean flags have no default, so
 * each is null until set, which lets a reader tell an unset flag from false.
 */
package com.company.product.services.transporter.core.call;

import com.company.product.services.transporter.transporterHost.model.TransporterHost;
import org.joda.time.DateTime;

public class UpdateTransporterRequest {

    /**
     * The boxed fields, this id included, stay null until set; nothing here validates them.
     */
    private Long id;
    private String name;
    private String description;
    private String host;
    /**
     * Boxed, so null means no port was given, not port zero.
     */
    private Integer port;
    private String publicIp;
    private Integer publicPort;
    /**
     * Stored as given; nothing checks that start is at most end.
     */
    private Integer dataPortRangeStart;
    private Integer dataPortRangeEnd;
    /**
     * Null means the value was not given; no bounds are enforced.
     */
    private Integer loadFactor;
    private Integer additionalLoadFactor;
    /**
     * A primitive, so it is false unless set and cannot hold null for not given, unlike the boxed
     * fields around it.
     */
    private boolean proxyTransporter;
    private TransporterHost.LOGGING_LEVEL loggingLevel;
    /**
     * The date and its time zone string are set independently; nothing here combines them.
     */
    private DateTime disableDebugLoggingDate;
    private String disableDebugLoggingDateTimezone;
    /**
     * Plain strings, returned unchanged by their getters.
     */
    private String preSharedKey;
    private String masterPassword;
    private String uuid;
    /**
     * Has no default here, so it is null until set, while AddTransporterRequest starts the same
     * flags at false.
     */
    private Boolean allowVmwarevSphereCapability;
    private Boolean allowRepositoryManagementCapability;
    private String credentialVid;
    /**
     * Null until set; it is read back through getMonitorAddressChanges.
     */
    private Boolean monitorAddressChanges;
    /**
     * Kept as given; nothing here compares it with the fingerprint a ping returns.
     */
    private String fingerprint;
    /**
     * A primitive flag, false unless setChangeCertificate(true) is called.
     */
    private boolean changeCertificate;

    public Long getId() {
        return id;
    }

    /**
     * Each setter assigns its field and returns this, so calls chain, as in new
     * UpdateTransporterRequest().setId(id).setName(name).
     */
    public UpdateTransporterRequest setId(Long id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public UpdateTransporterRequest setName(String name) {
        this.name = name;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public UpdateTransporterRequest setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getHost() {
        return host;
    }

    public UpdateTransporterRequest setHost(String host) {
        this.host = host;
        return this;
    }

    public Integer getPort() {
        return port;
    }

    public UpdateTransporterRequest setPort(Integer port) {
        this.port = port;
        return this;
    }

    public String getPublicIp() {
        return publicIp;
    }

    /**
     * The public address is kept apart from the host; nothing keeps the two consistent.
     */
    public UpdateTransporterRequest setPublicIp(String publicIp) {
        this.publicIp = publicIp;
        return this;
    }

    public Integer getPublicPort() {
        return publicPort;
    }

    public UpdateTransporterRequest setPublicPort(Integer publicPort) {
        this.publicPort = publicPort;
        return this;
    }

    public Integer getDataPortRangeStart() {
        return dataPortRangeStart;
    }

    public UpdateTransporterRequest setDataPortRangeStart(Integer dataPortRangeStart) {
        this.dataPortRangeStart = dataPortRangeStart;
        return this;
    }

    public Integer getDataPortRangeEnd() {
        return dataPortRangeEnd;
    }

    public UpdateTransporterRequest setDataPortRangeEnd(Integer dataPortRangeEnd) {
        this.dataPortRangeEnd = dataPortRangeEnd;
        return this;
    }

    public Integer getLoadFactor() {
        return loadFactor;
    }

    public UpdateTransporterRequest setLoadFactor(Integer loadFactor) {
        this.loadFactor = loadFactor;
        return this;
    }

    public Integer getAdditionalLoadFactor() {
        return additionalLoadFactor;
    }

    public UpdateTransporterRequest setAdditionalLoadFactor(Integer additionalLoadFactor) {
        this.additionalLoadFactor = additionalLoadFactor;
        return this;
    }

    public boolean isProxyTransporter() {
        return proxyTransporter;
    }

    /**
     * Takes a primitive, so passing a null Boolean unboxes it and throws NullPointerException.
     */
    public UpdateTransporterRequest setProxyTransporter(boolean proxyTransporter) {
        this.proxyTransporter = proxyTransporter;
        return this;
    }

    public TransporterHost.LOGGING_LEVEL getLoggingLevel() {
        return loggingLevel;
    }

    public UpdateTransporterRequest setLoggingLevel(TransporterHost.LOGGING_LEVEL loggingLevel) {
        this.loggingLevel = loggingLevel;
        return this;
    }

    public DateTime getDisableDebugLoggingDate() {
        return disableDebugLoggingDate;
    }

    public UpdateTransporterRequest setDisableDebugLoggingDate(DateTime disableDebugLoggingDate) {
        this.disableDebugLoggingDate = disableDebugLoggingDate;
        return this;
    }

    public String getDisableDebugLoggingDateTimezone() {
        return disableDebugLoggingDateTimezone;
    }

    public UpdateTransporterRequest setDisableDebugLoggingDateTimezone(String disableDebugLoggingDateTimezone) {
        this.disableDebugLoggingDateTimezone = disableDebugLoggingDateTimezone;
        return this;
    }

    public String getPreSharedKey() {
        return preSharedKey;
    }

    public UpdateTransporterRequest setPreSharedKey(String preSharedKey) {
        this.preSharedKey = preSharedKey;
        return this;
    }

    public String getMasterPassword() {
        return masterPassword;
    }

    public UpdateTransporterRequest setMasterPassword(String masterPassword) {
        this.masterPassword = masterPassword;
        return this;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Stored as given; nothing generates or checks a UUID here.
     */
    public UpdateTransporterRequest setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    /**
     * Returns the Boolean object; a caller that unboxes it must allow for null when the flag was
     * never set.
     */
    public Boolean getAllowVmwarevSphereCapability() {
        return allowVmwarevSphereCapability;
    }

    public UpdateTransporterRequest setAllowVmwarevSphereCapability(Boolean allowVmwarevSphereCapability) {
        this.allowVmwarevSphereCapability = allowVmwarevSphereCapability;
        return this;
    }

    public Boolean getAllowRepositoryManagementCapability() {
        return allowRepositoryManagementCapability;
    }

    public UpdateTransporterRequest setAllowRepositoryManagementCapability(Boolean allowRepositoryManagementCapability) {
        this.allowRepositoryManagementCapability = allowRepositoryManagementCapability;
        return this;
    }

    public String getCredentialVid() {
        return credentialVid;
    }

    /**
     * Held as given; nothing here resolves it.
     */
    public UpdateTransporterRequest setCredentialVid(String credentialVid) {
        this.credentialVid = credentialVid;
        return this;
    }

    /**
     * The same holds for this flag: it is null when never set.
     */
    public Boolean getMonitorAddressChanges() {
        return monitorAddressChanges;
    }

    public UpdateTransporterRequest setMonitorAddressChanges(Boolean monitorAddressChanges) {
        this.monitorAddressChanges = monitorAddressChanges;
        return this;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public UpdateTransporterRequest setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
        return this;
    }

    public boolean isChangeCertificate() {
        return changeCertificate;
    }

    /**
     * Like the rest of the setters, it validates nothing.
     */
    public UpdateTransporterRequest setChangeCertificate(boolean changeCertificate) {
        this.changeCertificate = changeCertificate;
        return this;
    }
}
