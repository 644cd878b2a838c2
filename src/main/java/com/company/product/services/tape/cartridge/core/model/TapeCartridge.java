/*
 * Persistent cartridge record holding its identity, activity status, the outcome of its last
 * action, scan and write-protect flags, an ordered list of backup object names, and the drive or
 * library it belongs to. JPA loads and saves it, and callers read and change it through plain
 * accessors that make no checks of their own.
 */
package com.company.product.services.tape.cartridge.core.model;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OrderColumn;
import javax.persistence.Transient;

import com.company.product.api.plugin.features.tape.TapeConstants;
import com.company.product.services.core.model.Identifiable;
import com.company.product.services.tape.device.drive.core.model.TapeDrive;
import com.company.product.services.tape.device.library.core.model.TapeLibrary;

@Entity
public class TapeCartridge implements Identifiable {

    public enum TAPE_CARTRIDGE_STATUS { ONLINE, SCANNING, ERASING }

    /** How the cartridge came out of its last action: good, or failed with or without an alarm. */
    public enum TAPE_CARTRIDGE_STATE_INFO { GOOD, FAILED, FAILED_WITH_ALARM }

    /**
     * Assigned by the persistence provider on the first save, so it is null on a new, unsaved
     * instance.
     */
    @Id
    @GeneratedValue
    private Long id;

    private String uuid;

    private String name;

    /**
     * Stored by the constant's name, so renaming ONLINE, SCANNING or ERASING breaks rows already
     * saved; a new instance starts ONLINE.
     */
    @Enumerated(EnumType.STRING)
    private TAPE_CARTRIDGE_STATUS status = TAPE_CARTRIDGE_STATUS.ONLINE;

    /**
     * Also stored by name; it starts as GOOD, so a cartridge counts as healthy until an action
     * sets FAILED or FAILED_WITH_ALARM.
     */
    @Enumerated(EnumType.STRING)
    private TAPE_CARTRIDGE_STATE_INFO stateInfo = TAPE_CARTRIDGE_STATE_INFO.GOOD;

    private boolean scanned;

    private boolean writeProtected;

    /**
     * The order column saves each name's position, so the list reads back in the order it was
     * written.
     */
    @ElementCollection
    @OrderColumn
    private List<String> backupObjects = new ArrayList<>();

    /** The standalone drive the cartridge is assigned to. */
    @ManyToOne
    private TapeDrive drive;

    /** The library the cartridge is assigned to. */
    @ManyToOne
    private TapeLibrary library;

    /** How the plugin read the header of a reported cartridge; not stored. */
    @Transient
    private TapeConstants.IDENTITY_READ_OUTCOME identityReadOutcome = TapeConstants.IDENTITY_READ_OUTCOME.READ;

    @Override
    public Long getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TAPE_CARTRIDGE_STATUS getStatus() {
        return status;
    }

    public void setStatus(TAPE_CARTRIDGE_STATUS status) {
        this.status = status;
    }

    public TAPE_CARTRIDGE_STATE_INFO getStateInfo() {
        return stateInfo;
    }

    public void setStateInfo(TAPE_CARTRIDGE_STATE_INFO stateInfo) {
        this.stateInfo = stateInfo;
    }

    public boolean isScanned() {
        return scanned;
    }

    public void setScanned(boolean scanned) {
        this.scanned = scanned;
    }

    public boolean isWriteProtected() {
        return writeProtected;
    }

    public void setWriteProtected(boolean writeProtected) {
        this.writeProtected = writeProtected;
    }

    /**
     * Returns the live list and there is no setter; callers add or remove names on it directly,
     * and the change is saved with the entity.
     */
    public List<String> getBackupObjects() {
        return backupObjects;
    }

    public TapeDrive getDrive() {
        return drive;
    }

    public void setDrive(TapeDrive drive) {
        this.drive = drive;
    }

    public TapeLibrary getLibrary() {
        return library;
    }

    public void setLibrary(TapeLibrary library) {
        this.library = library;
    }

    /**
     * The field is not persisted, so a cartridge loaded from the database reports READ until
     * something sets it again.
     */
    public TapeConstants.IDENTITY_READ_OUTCOME getIdentityReadOutcome() {
        return identityReadOutcome;
    }

    public void setIdentityReadOutcome(TapeConstants.IDENTITY_READ_OUTCOME identityReadOutcome) {
        this.identityReadOutcome = identityReadOutcome;
    }

    @Override
    public String toString() {
        // Returns the field unchanged, so it gives null when no name was set.
        return name;
    }
}
