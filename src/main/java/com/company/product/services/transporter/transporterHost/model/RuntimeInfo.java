/*
 * Persistent runtime details reported for a transporter: identity, key and password, software
 * version, operating system, certificate decision, fingerprint and capability flags. Setters
 * return this so values can be chained; TransporterHost owns one instance and reads its os to tell
 * Linux transporters apart.
 */
package com.company.product.services.transporter.transporterHost.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

@Entity
public class RuntimeInfo {

    public enum CERTIFICATE_STATUS { ACCEPTED, REJECTED }

    /**
     * Generated on first save and null before it.
     */
    @Id
    @GeneratedValue
    private Long id;
    private String uuid;
    /**
     * Maps to the column pre_shared_key rather than a column named after the field.
     */
    @Column(name = "pre_shared_key")
    private String key;
    private String password;
    private String version;
    private String os;
    /**
     * Stored as the constant's name, so renaming ACCEPTED or REJECTED breaks rows already saved,
     * while reordering them does not.
     */
    @Enumerated(EnumType.STRING)
    private CERTIFICATE_STATUS certificate;
    private String fingerprint;
    /**
     * Primitive flags read as false until a setter runs.
     */
    private boolean repositoryManagementSupport;
    private boolean vmwarevSphereSupport;

    public String getUuid() {
        return uuid;
    }

    public RuntimeInfo setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public String getKey() {
        return key;
    }

    public RuntimeInfo setKey(String key) {
        this.key = key;
        return this;
    }

    public RuntimeInfo setPassword(String password) {
        this.password = password;
        return this;
    }

    public RuntimeInfo setVersion(String version) {
        this.version = version;
        return this;
    }

    public String getOs() {
        return os;
    }

    public RuntimeInfo setOs(String os) {
        this.os = os;
        return this;
    }

    public RuntimeInfo setCertificate(CERTIFICATE_STATUS certificate) {
        this.certificate = certificate;
        return this;
    }

    public RuntimeInfo setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
        return this;
    }

    public RuntimeInfo setRepositoryManagementSupport(boolean repositoryManagementSupport) {
        this.repositoryManagementSupport = repositoryManagementSupport;
        return this;
    }

    public RuntimeInfo setVmwarevSphereSupport(boolean vmwarevSphereSupport) {
        this.vmwarevSphereSupport = vmwarevSphereSupport;
        return this;
    }
}
