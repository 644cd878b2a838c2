/*
 * Base for operations on a cartridge, injecting the repository, alerting, cartridge, operation,
 * lock and authentication services they use. It supplies a stop check that aborts through an
 * unchecked exception, derives a cartridge's failed state from whether an alarm was raised, and
 * reports that alarm. It also runs cleanup steps in a way that keeps one failing step from
 * skipping the rest.
 */
package com.company.product.services.tape.core.operation;

import org.springframework.beans.factory.annotation.Autowired;

import com.company.product.services.authentication.AuthenticationService;
import com.company.product.services.core.dao.GenericRepository;
import com.company.product.services.core.progress.ProgressListener;
import com.company.product.services.event.Alerter;
import com.company.product.services.event.core.interfaces.BasicEvent;
import com.company.product.services.i18n.Lang;
import com.company.product.services.job.management.core.model.Job;
import com.company.product.services.tape.cartridge.core.TapeCartridgeDiscoverService;
import com.company.product.services.tape.cartridge.core.TapeCartridgeService;
import com.company.product.services.tape.cartridge.core.model.TapeCartridge;
import com.company.product.services.tape.core.exception.StoppedTapeOperationException;
import com.company.product.services.util.lock.LockService;
import com.company.product.services.util.operation.OperationService;
import com.company.product.services.util.operation.model.Operation;

/** What the drive and library operations on a cartridge share. */
public abstract class AbstractTapeOperation {

    @Autowired
    protected GenericRepository gr;
    @Autowired
    protected Alerter alerter;
    @Autowired
    protected TapeCartridgeService tapeCartridgeService;
    @Autowired
    protected TapeCartridgeDiscoverService tapeCartridgeDiscoverService;
    @Autowired
    protected OperationService operationService;
    @Autowired
    protected LockService lockService;
    @Autowired
    protected AuthenticationService authenticationService;

    /**
     * Returns a new listener on each call, so a caller must keep the one it hands to an operation
     * in order to stop that operation later.
     */
    protected ProgressListener getProgressListener() {
        return new ProgressListener();
    }

    /**
     * Throws an unchecked exception, so the stop unwinds through callers that have no throws
     * clause; the operation must carry a listener.
     */
    protected void checkStoppedActivity(Operation operation) {
        if (operation.getProgressListener().isStopped()) {
            throw new StoppedTapeOperationException(Lang.get("services.tape.operation.stopped"));
        }
    }

    /** A failure that raised an alarm leaves the cartridge failed with an alarm, any other one just failed. */
    protected TapeCartridge.TAPE_CARTRIDGE_STATE_INFO getGeneralState(Throwable t, BasicEvent alarm) {
        // The result depends only on the alarm: a non-null alarm gives FAILED_WITH_ALARM and a
        // null one gives FAILED.
        return alarm != null ? TapeCartridge.TAPE_CARTRIDGE_STATE_INFO.FAILED_WITH_ALARM : TapeCartridge.TAPE_CARTRIDGE_STATE_INFO.FAILED;
    }

    protected void createCartridgeAlarm(TapeCartridge.TAPE_CARTRIDGE_STATE_INFO stateInfo, BasicEvent alarm, String source) {
        // Alerts only when both conditions hold, so with a state from getGeneralState and the same
        // alarm, it alerts exactly when that alarm is non-null.
        if (alarm != null && stateInfo == TapeCartridge.TAPE_CARTRIDGE_STATE_INFO.FAILED_WITH_ALARM) {
            alerter.l7error("services.tape.cartridge.alarm", source, alarm.getDescription());
        }
    }

    protected String getAlarmSource(Job job) {
        // A job names itself through its toString; with no job, the localized activity label is
        // the source.
        return job != null ? job.toString() : Lang.get("services.tape.alarm.source.activity");
    }

    /** Runs every step, each one even where one before it failed. */
    protected void runCleanup(Runnable... steps) {
        for (Runnable step : steps) {
            try {
                step.run();
            } catch (Throwable t) {
                // Errors are caught and reported too, so later steps still run; nothing is
                // rethrown.
                alerter.error(t);
            }
        }
    }
}
