/*
 * Base of requests that act on one cartridge, fixed at construction, with an optional job,
 * initiator, user, thread binding and queue entry set through chained setters.
 */
package com.company.product.services.tape.core.call;

import com.company.product.services.authentication.model.AccountInfo;
import com.company.product.services.core.request.AbstractRequest;
import com.company.product.services.job.management.core.model.Job;
import com.company.product.services.tape.cartridge.core.model.TapeCartridge;

/** An action on a cartridge, by a user or by a job. */
public abstract class AbstractTapeDeviceRequest extends AbstractRequest {

    public enum ERASE_TYPE { QUICK, FULL }

    private final TapeCartridge tapeCartridge;
    private Job job;
    /**
     * Defaults to USER, so a request built for a job must set its initiator explicitly.
     */
    private INITIATOR initiator = INITIATOR.USER;
    private AccountInfo initiatorUser;
    private boolean bindToThread;
    /** The entry a job's queue holds for the action in a library; none for an action of a user. */
    private String queueRegistration;

    /**
     * The constructor is protected, so only subclasses create requests; the cartridge is stored as
     * given.
     */
    protected AbstractTapeDeviceRequest(TapeCartridge tapeCartridge) {
        this.tapeCartridge = tapeCartridge;
    }

    public TapeCartridge getTapeCartridge() {
        return tapeCartridge;
    }

    public Job getJob() {
        return job;
    }

    public INITIATOR getInitiator() {
        return initiator;
    }

    public AccountInfo getInitiatorUser() {
        return initiatorUser;
    }

    public boolean isBindToThread() {
        return bindToThread;
    }

    /**
     * True once a non-null entry is set; setting null makes it false again.
     */
    public boolean hasQueueRegistration() {
        return queueRegistration != null;
    }

    public String getQueueRegistration() {
        return queueRegistration;
    }

    /**
     * Setters return this as the base type, so a chain that then needs a subclass method must
     * cast, or call that method first.
     */
    public AbstractTapeDeviceRequest setJob(Job job) {
        this.job = job;
        return this;
    }

    public AbstractTapeDeviceRequest setInitiator(INITIATOR initiator) {
        this.initiator = initiator;
        return this;
    }

    public AbstractTapeDeviceRequest setInitiatorUser(AccountInfo initiatorUser) {
        this.initiatorUser = initiatorUser;
        return this;
    }

    public AbstractTapeDeviceRequest setBindToThread(boolean bindToThread) {
        this.bindToThread = bindToThread;
        return this;
    }

    public AbstractTapeDeviceRequest setQueueRegistration(String queueRegistration) {
        this.queueRegistration = queueRegistration;
        return this;
    }
}
