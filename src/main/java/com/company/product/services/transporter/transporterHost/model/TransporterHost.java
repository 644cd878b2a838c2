/*
 * Persistent transporter host: its address and ports, load factors, logging and direct-connect
 * settings, embedded state and owned runtime details. Setters return this for chaining. Editing
 * keeps two copies of the endpoint: host and port hold the requested one while appliedHost and
 * appliedPort keep the last applied one. areCriticalChanges compares them, applyEditChanges
 * accepts the request and rollbackEditChanges restores the applied pair, and both clear the
 * pending change status in stateInfo.
 */
package com.company.product.services.transporter.transporterHost.model;

import com.company.product.services.core.model.Identifiable;
import java.sql.Time;
import java.util.Date;

import org.joda.time.DateTime;
import javax.persistence.CascadeType;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToOne;

@Entity
public class TransporterHost implements Identifiable {

    public enum TYPE { GENERIC, VMAGENT }

    public enum LOGGING_LEVEL { AUTO, DEBUG }

    /**
     * Generated on first save, so getId returns null until the host is stored.
     */
    @Id
    @GeneratedValue
    private Long id;
    private String name;
    private String description;
    private String host;
    private Integer port;
    private String publicIp;
    private Integer publicPort;
    private Integer dataPortRangeStart;
    private Integer dataPortRangeEnd;
    private Integer loadFactor;
    private Integer additionalLoadFactor;
    private boolean isProxyTransporter;
    /**
     * Enums in this entity are stored by constant name, so renaming a constant breaks saved rows
     * but reordering does not.
     */
    @Enumerated(EnumType.STRING)
    private LOGGING_LEVEL loggingLevel;
    /**
     * Kept as java.util.Date for the column, while setDisableDebugLoggingDate takes a Joda
     * DateTime and converts it.
     */
    private Date disableDebugLoggingDate;
    private Time disableDebugLoggingDateStartTime;
    private String disableDebugLoggingDateTimezone;
    private String directConnectStatus;
    private String directConnectType;
    private String internalIp;
    private Integer internalPort;
    @Enumerated(EnumType.STRING)
    private TYPE type;
    /**
     * Must be set before applyEditChanges or rollbackEditChanges, which write its change status
     * without a null check.
     */
    @Embedded
    private StateInfo stateInfo;
    /**
     * Cascade ALL saves, updates and deletes the runtime details together with the host.
     */
    @OneToOne(cascade = CascadeType.ALL)
    private RuntimeInfo runtimeInfo;
    /**
     * Boxed flags start as false, but a setter can still store null, so their getters may return
     * null.
     */
    private Boolean local = false;
    private Boolean monitorAddressChanges = false;
    private Boolean preventModification = false;
    private Boolean firewalled = false;
    private Date added;
    private Date updated;
    private String vmVid;
    private String credentialVid;
    private Boolean allowVmwarevSphereCapability = false;
    private Boolean allowRepositoryManagementCapability = false;
    /**
     * Null until the first applyEditChanges; while it is null, areCriticalChanges gives false
     * whatever host and port hold.
     */
    private String appliedHost;
    private Integer appliedPort;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public TransporterHost setName(String name) {
        this.name = name;
        return this;
    }

    public TransporterHost setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getHost() {
        return host;
    }

    public TransporterHost setHost(String host) {
        this.host = host;
        return this;
    }

    public Integer getPort() {
        return port;
    }

    public TransporterHost setPort(Integer port) {
        this.port = port;
        return this;
    }

    public TransporterHost setPublicIp(String publicIp) {
        this.publicIp = publicIp;
        return this;
    }

    public TransporterHost setPublicPort(Integer publicPort) {
        this.publicPort = publicPort;
        return this;
    }

    public TransporterHost setDataPortRangeStart(Integer dataPortRangeStart) {
        this.dataPortRangeStart = dataPortRangeStart;
        return this;
    }

    public TransporterHost setDataPortRangeEnd(Integer dataPortRangeEnd) {
        this.dataPortRangeEnd = dataPortRangeEnd;
        return this;
    }

    public Integer getLoadFactor() {
        return loadFactor;
    }

    public TransporterHost setLoadFactor(Integer loadFactor) {
        this.loadFactor = loadFactor;
        return this;
    }

    public Integer getAdditionalLoadFactor() {
        return additionalLoadFactor;
    }

    public TransporterHost setAdditionalLoadFactor(Integer additionalLoadFactor) {
        this.additionalLoadFactor = additionalLoadFactor;
        return this;
    }

    public TransporterHost setIsProxyTransporter(boolean isProxyTransporter) {
        this.isProxyTransporter = isProxyTransporter;
        return this;
    }

    public TransporterHost setLoggingLevel(LOGGING_LEVEL loggingLevel) {
        this.loggingLevel = loggingLevel;
        return this;
    }

    public Date getDisableDebugLoggingDate() {
        return disableDebugLoggingDate;
    }

    public TransporterHost setDisableDebugLoggingDate(DateTime disableDebugLoggingDate) {
        // Null clears the date rather than calling toDate on null.
        this.disableDebugLoggingDate = disableDebugLoggingDate == null ? null : disableDebugLoggingDate.toDate();
        return this;
    }

    public Time getDisableDebugLoggingDateStartTime() {
        return disableDebugLoggingDateStartTime;
    }

    public TransporterHost setDisableDebugLoggingDateStartTime(Time disableDebugLoggingDateStartTime) {
        this.disableDebugLoggingDateStartTime = disableDebugLoggingDateStartTime;
        return this;
    }

    public TransporterHost setDisableDebugLoggingDateTimezone(String disableDebugLoggingDateTimezone) {
        this.disableDebugLoggingDateTimezone = disableDebugLoggingDateTimezone;
        return this;
    }

    public TransporterHost setDirectConnectStatus(String directConnectStatus) {
        this.directConnectStatus = directConnectStatus;
        return this;
    }

    public TransporterHost setDirectConnectType(String directConnectType) {
        this.directConnectType = directConnectType;
        return this;
    }

    public TransporterHost setInternalIp(String internalIp) {
        this.internalIp = internalIp;
        return this;
    }

    public TransporterHost setInternalPort(Integer internalPort) {
        this.internalPort = internalPort;
        return this;
    }

    public TYPE getType() {
        return type;
    }

    public TransporterHost setType(TYPE type) {
        this.type = type;
        return this;
    }

    public StateInfo getStateInfo() {
        return stateInfo;
    }

    public TransporterHost setStateInfo(StateInfo stateInfo) {
        this.stateInfo = stateInfo;
        return this;
    }

    public RuntimeInfo getRuntimeInfo() {
        return runtimeInfo;
    }

    public TransporterHost setRuntimeInfo(RuntimeInfo runtimeInfo) {
        this.runtimeInfo = runtimeInfo;
        return this;
    }

    public Boolean getLocal() {
        return local;
    }

    public TransporterHost setLocal(Boolean local) {
        this.local = local;
        return this;
    }

    public Boolean getMonitorAddressChanges() {
        return monitorAddressChanges;
    }

    public TransporterHost setMonitorAddressChanges(Boolean monitorAddressChanges) {
        this.monitorAddressChanges = monitorAddressChanges;
        return this;
    }

    public TransporterHost setPreventModification(Boolean preventModification) {
        this.preventModification = preventModification;
        return this;
    }

    public TransporterHost setFirewalled(Boolean firewalled) {
        this.firewalled = firewalled;
        return this;
    }

    public TransporterHost setAdded(DateTime added) {
        // Unlike setDisableDebugLoggingDate, a null argument throws NullPointerException here, as
        // it does in setUpdated.
        this.added = added.toDate();
        return this;
    }

    public TransporterHost setUpdated(DateTime updated) {
        this.updated = updated.toDate();
        return this;
    }

    public TransporterHost setVmVid(String vmVid) {
        this.vmVid = vmVid;
        return this;
    }

    public TransporterHost setCredentialVid(String credentialVid) {
        this.credentialVid = credentialVid;
        return this;
    }

    public Boolean getAllowVmwarevSphereCapability() {
        return allowVmwarevSphereCapability;
    }

    public TransporterHost setAllowVmwarevSphereCapability(Boolean allowVmwarevSphereCapability) {
        this.allowVmwarevSphereCapability = allowVmwarevSphereCapability;
        return this;
    }

    public Boolean getAllowRepositoryManagementCapability() {
        return allowRepositoryManagementCapability;
    }

    public TransporterHost setAllowRepositoryManagementCapability(Boolean allowRepositoryManagementCapability) {
        this.allowRepositoryManagementCapability = allowRepositoryManagementCapability;
        return this;
    }

    public boolean isActiveDirectConnect() {
        // Needs a type to be set and the status to be exactly ACTIVE, case-sensitive; a status of
        // active or a null type gives false.
        return directConnectType != null && "ACTIVE".equals(directConnectStatus);
    }

    public boolean isLinuxTransporter() {
        // True only when an os is reported and its lower-cased text lacks windows: Linux gives
        // true, WINDOWS gives false, and a missing runtimeInfo or os gives false, so a host that
        // has not reported counts as not Linux.
        return runtimeInfo != null && runtimeInfo.getOs() != null && !runtimeInfo.getOs().toLowerCase().contains("windows");
    }

    /** A change of the endpoint is critical: it waits until the transporter at the new address confirms it. */
    public boolean areCriticalChanges() {
        // With applied host-a:6160, changing the host to host-b or the port to 6161 gives true,
        // and restoring both gives false again; Objects.equals lets a null port compare without
        // error, and the host check uses equals, so a change in letter case counts too.
        return appliedHost != null && (!appliedHost.equals(host) || !java.util.Objects.equals(appliedPort, port));
    }

    public void applyEditChanges() {
        // Records the request as applied, so areCriticalChanges gives false until host or port
        // change again.
        appliedHost = host;
        appliedPort = port;
        stateInfo.setChangeStatus(StateInfo.CHANGE_STATUS.NONE);
    }

    public void rollbackEditChanges() {
        // Before any apply both applied fields are null, so a rollback at that point clears host
        // and port.
        host = appliedHost;
        port = appliedPort;
        stateInfo.setChangeStatus(StateInfo.CHANGE_STATUS.NONE);
    }

    @Override
    public String toString() {
        // Gives name (host:port), for example tp1 (host-a:6160); unset parts print as null.
        return name + " (" + host + ":" + port + ")";
    }
}
