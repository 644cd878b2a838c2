/*
 * A mutable request that gathers the settings of a transporter to add. It is filled through fluent
 * setters that each return this, so all fields can be set in one chained expression. It only holds
 * data: nothing here validates, copies or derives a value, and each getter returns the field as
 * stored. The Boolean flags start as false, proxyTransporter is a primitive that cannot be null,
 * and every other field stays null until it is set.
 */
package com.company.product.services.transporter.core.call;

import com.company.product.services.transporter.transporterHost.model.TransporterHost;
import org.joda.time.DateTime;

public class AddTransporterRequest {

    /**
     * Whether a certificate was accepted or rejected. The certificate field stays null until
     * setCertificate is called, so code that reads it must handle a third, unset state.
     */
    public enum CERTIFICATE_STATUS { ACCEPTED, REJECTED }

    /**
     * Null until set; no id is generated here.
     */
    private Long id;
    private String name;
    private String description;
    private String host;
    /**
     * Host and port are kept as given. The port is a boxed Integer, so null means no port was set,
     * not port zero.
     */
    private Integer port;
    /**
     * The public address and port are stored apart from the host and port and from the internal
     * address and port further down; nothing here keeps them consistent.
     */
    private String publicIp;
    private Integer publicPort;
    /**
     * The start and end of a port range, stored as given with no check that start does not exceed
     * end; both are null when unset.
     */
    private Integer dataPortRangeStart;
    private Integer dataPortRangeEnd;
    /**
     * Boxed so that null can mean not set; no range is enforced on either load factor.
     */
    private Integer loadFactor;
    private Integer additionalLoadFactor;
    /**
     * A primitive, so it defaults to false and can never be null, unlike the Boolean flags below.
     */
    private boolean proxyTransporter;
    /**
     * Uses the enum nested in TransporterHost, so its constants are defined there.
     */
    private TransporterHost.LOGGING_LEVEL loggingLevel;
    /**
     * A Joda DateTime kept alongside a separate time zone string. The two are set independently,
     * and nothing here ties one to the other.
     */
    private DateTime disableDebugLoggingDate;
    private String disableDebugLoggingDateTimezone;
    /**
     * Both are held as plain strings and returned unchanged by their getters.
     */
    private String preSharedKey;
    private String masterPassword;
    /**
     * Stored as given; no UUID is generated or checked here.
     */
    private String uuid;
    /**
     * The Boolean flags in this class start at false, so an untouched request reads false. A
     * caller can still set null through the setter.
     */
    private Boolean allowVmwarevSphereCapability = false;
    private Boolean allowRepositoryManagementCapability = false;
    /**
     * An identifier string held as given; nothing here resolves it.
     */
    private String credentialVid;
    private Boolean monitorAddressChanges = false;
    /**
     * Kept as given; nothing here compares it with the fingerprint a ping returns.
     */
    private String fingerprint;
    /**
     * Two free-form strings rather than enums, so any value is accepted.
     */
    private String directConnectStatus;
    private String directConnectType;
    /**
     * The internal address and port, kept apart from the host and the public ones.
     */
    private String internalIp;
    private Integer internalPort;
    /**
     * Uses the TYPE enum of TransporterHost; null until set.
     */
    private TransporterHost.TYPE type;
    /**
     * These flags also default to false rather than null.
     */
    private Boolean local = false;
    private Boolean preventModification = false;
    private Boolean firewalled = false;
    /**
     * A version string as given; nothing here parses or compares it.
     */
    private String transporterVersion;
    private String vmVid;
    private CERTIFICATE_STATUS certificate;

    public Long getId() {
        return id;
    }

    /**
     * Assigns the field and returns this request, the pattern every setter here follows, as in new
     * AddTransporterRequest().setName(name).setPort(port).
     */
    public AddTransporterRequest setId(Long id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public AddTransporterRequest setName(String name) {
        this.name = name;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public AddTransporterRequest setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getHost() {
        return host;
    }

    public AddTransporterRequest setHost(String host) {
        this.host = host;
        return this;
    }

    public Integer getPort() {
        return port;
    }

    public AddTransporterRequest setPort(Integer port) {
        this.port = port;
        return this;
    }

    public String getPublicIp() {
        return publicIp;
    }

    public AddTransporterRequest setPublicIp(String publicIp) {
        this.publicIp = publicIp;
        return this;
    }

    public Integer getPublicPort() {
        return publicPort;
    }

    public AddTransporterRequest setPublicPort(Integer publicPort) {
        this.publicPort = publicPort;
        return this;
    }

    public Integer getDataPortRangeStart() {
        return dataPortRangeStart;
    }

    public AddTransporterRequest setDataPortRangeStart(Integer dataPortRangeStart) {
        this.dataPortRangeStart = dataPortRangeStart;
        return this;
    }

    public Integer getDataPortRangeEnd() {
        return dataPortRangeEnd;
    }

    public AddTransporterRequest setDataPortRangeEnd(Integer dataPortRangeEnd) {
        this.dataPortRangeEnd = dataPortRangeEnd;
        return this;
    }

    public Integer getLoadFactor() {
        return loadFactor;
    }

    public AddTransporterRequest setLoadFactor(Integer loadFactor) {
        this.loadFactor = loadFactor;
        return this;
    }

    public Integer getAdditionalLoadFactor() {
        return additionalLoadFactor;
    }

    public AddTransporterRequest setAdditionalLoadFactor(Integer additionalLoadFactor) {
        this.additionalLoadFactor = additionalLoadFactor;
        return this;
    }

    public boolean isProxyTransporter() {
        return proxyTransporter;
    }

    /**
     * Takes a primitive, so passing a null Boolean here unboxes it and throws
     * NullPointerException.
     */
    public AddTransporterRequest setProxyTransporter(boolean proxyTransporter) {
        this.proxyTransporter = proxyTransporter;
        return this;
    }

    public TransporterHost.LOGGING_LEVEL getLoggingLevel() {
        return loggingLevel;
    }

    public AddTransporterRequest setLoggingLevel(TransporterHost.LOGGING_LEVEL loggingLevel) {
        this.loggingLevel = loggingLevel;
        return this;
    }

    public DateTime getDisableDebugLoggingDate() {
        return disableDebugLoggingDate;
    }

    public AddTransporterRequest setDisableDebugLoggingDate(DateTime disableDebugLoggingDate) {
        this.disableDebugLoggingDate = disableDebugLoggingDate;
        return this;
    }

    public String getDisableDebugLoggingDateTimezone() {
        return disableDebugLoggingDateTimezone;
    }

    public AddTransporterRequest setDisableDebugLoggingDateTimezone(String disableDebugLoggingDateTimezone) {
        this.disableDebugLoggingDateTimezone = disableDebugLoggingDateTimezone;
        return this;
    }

    public String getPreSharedKey() {
        return preSharedKey;
    }

    public AddTransporterRequest setPreSharedKey(String preSharedKey) {
        this.preSharedKey = preSharedKey;
        return this;
    }

    public String getMasterPassword() {
        return masterPassword;
    }

    public AddTransporterRequest setMasterPassword(String masterPassword) {
        this.masterPassword = masterPassword;
        return this;
    }

    public String getUuid() {
        return uuid;
    }

    public AddTransporterRequest setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public Boolean getAllowVmwarevSphereCapability() {
        return allowVmwarevSphereCapability;
    }

    /**
     * Accepts null, which replaces the false default and makes the getter return null.
     */
    public AddTransporterRequest setAllowVmwarevSphereCapability(Boolean allowVmwarevSphereCapability) {
        this.allowVmwarevSphereCapability = allowVmwarevSphereCapability;
        return this;
    }

    public Boolean getAllowRepositoryManagementCapability() {
        return allowRepositoryManagementCapability;
    }

    public AddTransporterRequest setAllowRepositoryManagementCapability(Boolean allowRepositoryManagementCapability) {
        this.allowRepositoryManagementCapability = allowRepositoryManagementCapability;
        return this;
    }

    public String getCredentialVid() {
        return credentialVid;
    }

    public AddTransporterRequest setCredentialVid(String credentialVid) {
        this.credentialVid = credentialVid;
        return this;
    }

    /**
     * Like the other flag setters, it returns this and accepts null.
     */
    public AddTransporterRequest setMonitorAddressChanges(Boolean monitorAddressChanges) {
        this.monitorAddressChanges = monitorAddressChanges;
        return this;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public AddTransporterRequest setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
        return this;
    }

    public String getDirectConnectStatus() {
        return directConnectStatus;
    }

    public AddTransporterRequest setDirectConnectStatus(String directConnectStatus) {
        this.directConnectStatus = directConnectStatus;
        return this;
    }

    public String getDirectConnectType() {
        return directConnectType;
    }

    public AddTransporterRequest setDirectConnectType(String directConnectType) {
        this.directConnectType = directConnectType;
        return this;
    }

    public String getInternalIp() {
        return internalIp;
    }

    public AddTransporterRequest setInternalIp(String internalIp) {
        this.internalIp = internalIp;
        return this;
    }

    public Integer getInternalPort() {
        return internalPort;
    }

    public AddTransporterRequest setInternalPort(Integer internalPort) {
        this.internalPort = internalPort;
        return this;
    }

    public TransporterHost.TYPE getType() {
        return type;
    }

    public AddTransporterRequest setType(TransporterHost.TYPE type) {
        this.type = type;
        return this;
    }

    /**
     * Returns the Boolean object, so a caller that unboxes it must expect null if null was set.
     */
    public Boolean getLocal() {
        return local;
    }

    public AddTransporterRequest setLocal(Boolean local) {
        this.local = local;
        return this;
    }

    public Boolean getPreventModification() {
        return preventModification;
    }

    public AddTransporterRequest setPreventModification(Boolean preventModification) {
        this.preventModification = preventModification;
        return this;
    }

    public Boolean getFirewalled() {
        return firewalled;
    }

    public AddTransporterRequest setFirewalled(Boolean firewalled) {
        this.firewalled = firewalled;
        return this;
    }

    public String getTransporterVersion() {
        return transporterVersion;
    }

    public AddTransporterRequest setTransporterVersion(String transporterVersion) {
        this.transporterVersion = transporterVersion;
        return this;
    }

    public String getVmVid() {
        return vmVid;
    }

    public AddTransporterRequest setVmVid(String vmVid) {
        this.vmVid = vmVid;
        return this;
    }

    public CERTIFICATE_STATUS getCertificate() {
        return certificate;
    }

    /**
     * Like the rest of the setters, it stores the value without validation.
     */
    public AddTransporterRequest setCertificate(CERTIFICATE_STATUS certificate) {
        this.certificate = certificate;
        return this;
    }
}
