/*
 * Embeddable state stored in the columns of the entity that embeds it, such as TransporterHost:
 * whether an edit is pending, status, health state, progress, an auto power-off flag and alert
 * text. TransporterHost sets the change status back to NONE whenever it applies or rolls back an
 * edit.
 */
package com.company.product.services.transporter.transporterHost.model;

import com.company.product.services.core.state.Stateful;
import javax.persistence.Embeddable;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

@Embeddable
public class StateInfo {

    public enum CHANGE_STATUS {
        NONE, CHANGE_PENDING;

        /**
         * Every constant other than NONE counts as a change, so any further constant would count
         * as pending too.
         */
        public boolean hasChanges() {
            return this != NONE;
        }
    }

    public enum STATUS { NONE }

    public static StateInfo createAfterInitialCreationState() {
        // Starts with no pending change, state OK and progress 0; wasAutoPoweredOff stays false
        // and alert stays null.
        return new StateInfo().setChangeStatus(CHANGE_STATUS.NONE).setStatus(STATUS.NONE).setState(Stateful.STATE.OK).setProgress(0);
    }

    @Enumerated(EnumType.STRING)
    private CHANGE_STATUS changeStatus;
    @Enumerated(EnumType.STRING)
    private STATUS status;
    @Enumerated(EnumType.STRING)
    private Stateful.STATE state;
    private int progress;
    private boolean wasAutoPoweredOff;
    private String alert;

    public CHANGE_STATUS getChangeStatus() {
        return changeStatus;
    }

    public StateInfo setChangeStatus(CHANGE_STATUS changeStatus) {
        this.changeStatus = changeStatus;
        return this;
    }

    public StateInfo setStatus(STATUS status) {
        this.status = status;
        return this;
    }

    public StateInfo setState(Stateful.STATE state) {
        this.state = state;
        return this;
    }

    public StateInfo setProgress(int progress) {
        this.progress = progress;
        return this;
    }

    public StateInfo setWasAutoPoweredOff(boolean wasAutoPoweredOff) {
        this.wasAutoPoweredOff = wasAutoPoweredOff;
        return this;
    }

    public StateInfo setAlert(String alert) {
        this.alert = alert;
        return this;
    }
}
