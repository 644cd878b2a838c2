/*
 * Declares what a tape job needs from a tape device integration: refreshing device data, loading,
 * ejecting, moving, erasing and initialising cartridges, updating free space, reaching a
 * cartridge's plugin data storage and recording tape activity. Most methods declare Throwable, so
 * callers must be ready for any failure type. Two methods have defaults, so implementations need
 * only override them when they support the behaviour.
 */
package com.company.product.services.tape.device.core.integration;

import com.company.product.api.plugin.features.datastorage.model.PluginBackupDataStorage;
import com.company.product.services.authentication.model.AccountInfo;
import com.company.product.services.core.annotations.N;
import com.company.product.services.core.progress.StopListener;
import com.company.product.services.core.request.AbstractRequest;
import com.company.product.services.event.core.model.AbstractTapeJobEvent;
import com.company.product.services.event.core.model.Event;
import com.company.product.services.job.management.core.model.Job;
import com.company.product.services.tape.cartridge.core.model.TapeCartridge;
import com.company.product.services.tape.core.TapeServiceException;
import com.company.product.services.tape.core.model.TapeCartridgeContainer;
import com.company.product.services.tape.device.core.model.Drive;
import com.company.product.services.tape.device.core.model.TapeDevice;
import com.company.product.services.util.lock.LockingConstants;
import com.company.product.services.util.lock.model.LockOwner;

public interface TapeDeviceJobServiceIntegration {

    /**
     * Refreshes information about the tape device before a job run.
     *
     * @param job        the job
     * @param tapeDevice device to refresh
     */
    void refreshDeviceBeforeJobRun(final Job job, final TapeDevice tapeDevice) throws Throwable;

    /**
     * Refreshes information about the tape device for a new tape.
     *
     * @param job        the job
     * @param tapeDevice device to refresh
     */
    void refreshDeviceForNewTape(final Job job, TapeDevice tapeDevice) throws Throwable;

    void updateTapeFreeSpace(final TapeCartridgeContainer container, final TapeCartridge cartridge) throws Throwable;

    void ejectCartridge(final Job job, final TapeCartridge cartridge) throws Throwable;

    /**
     * The default loads nothing and returns false, ignoring every argument including the lock
     * owner and lock reason.
     */
    default boolean loadCartridge(final Job job, final TapeCartridge cartridge, final Drive toDrive,
                                  final LockOwner lockOwner, LockingConstants.LOCK_REASON lockReason) throws Throwable {
        return false;
    }

    /**
     * The default reports the drive as ready at once, without waiting and without consulting
     * stopListener.
     */
    default boolean waitForDriveReady(final Job job, final TapeCartridge cartridge, final StopListener stopListener) {
        return true;
    }

    void moveCartridgeAfterJobRunFinish(final Job job, final TapeCartridge cartridge) throws Throwable;

    /**
     * Unlike eject and move, erase returns a TapeCartridge, as does initCartridge, which also
     * takes a media id.
     */
    TapeCartridge eraseCartridge(Job job, TapeCartridge cartridge) throws Throwable;

    TapeCartridge initCartridge(Job job, TapeCartridge cartridge, String mediaId) throws Throwable;

    /**
     * Declares only TapeServiceException rather than Throwable.
     */
    PluginBackupDataStorage getPluginBackupDataStorage(final TapeCartridge cartridge) throws TapeServiceException;

    void generateActivity(
            final TapeCartridge cartridge,
            final String driveName,
            final AbstractTapeJobEvent.ACTION action,
            @N final AbstractTapeJobEvent.TYPE type,
            final String arg,
            final Event latestEvent,
            final AbstractRequest.INITIATOR initiator,
            final AccountInfo initiatorUser
    ) throws TapeServiceException;
}
