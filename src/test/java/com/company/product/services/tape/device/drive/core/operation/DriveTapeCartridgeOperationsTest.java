/*
 * Checks scan and erase operations for a cartridge in a standalone tape drive whose plugin is a
 * VirtualTapeDrive registered under the drive's uuid. cartridge() saves and registers the drive on
 * its first call, puts a virtual cartridge with barcode, header uuid and tape contents into the
 * drive, and saves a TapeCartridge that knows only its barcode and drive. scan() and erase() run
 * the operation beans, so each test goes from the operation through the plugin service to the
 * virtual drive and back into the cartridge model. Further cases cover drive locks, a second
 * operation on the cartridge, a stop during the scan, error mapping and the readiness retry
 * helpers.
 */
package com.company.product.services.tape.device.drive.core.operation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.company.product.api.plugin.features.tape.TapeConstants;
import com.company.product.api.plugin.features.tape.TapeException;
import com.company.product.api.plugin.features.tape.drive.TapeDriveService;
import com.company.product.api.plugin.features.tape.drive.call.EraseCartridgeRequest;
import com.company.product.api.plugin.features.tape.drive.call.GetDriveInfoRequest;
import com.company.product.api.plugin.features.tape.drive.call.GetDriveInfoResponse;
import com.company.product.api.plugin.features.tape.drive.call.ScanCartridgeRequest;
import com.company.product.api.plugin.features.tape.drive.call.ScanCartridgeResponse;
import com.company.product.plugin.tape.VirtualTapeCartridge;
import com.company.product.plugin.tape.VirtualTapeDrive;
import com.company.product.services.ContextTest;
import com.company.product.services.core.progress.ProgressListener;
import com.company.product.services.inventory.core.type.InventoryTypeService;
import com.company.product.services.tape.cartridge.core.TapeCartridgeServiceException;
import com.company.product.services.tape.cartridge.core.TapeCartridgeDiscoverService;
import com.company.product.services.tape.cartridge.core.model.TapeCartridge;
import com.company.product.services.tape.core.TapeCalibrationRetry;
import com.company.product.services.tape.core.call.AbstractTapeDeviceRequest.ERASE_TYPE;
import com.company.product.services.tape.device.drive.core.TapeDrivePluginService;
import com.company.product.services.tape.device.drive.core.TapeDriveServiceException;
import com.company.product.services.tape.device.drive.core.call.EraseTapeCartridgeRequest;
import com.company.product.services.tape.device.drive.core.call.ScanTapeCartridgeRequest;
import com.company.product.services.tape.device.drive.core.model.TapeDrive;
import com.company.product.services.util.lock.LockService;
import com.company.product.services.util.lock.LockingConstants;
import com.company.product.services.util.lock.model.LockOwner;
import com.company.product.services.util.lock.model.LockResult;
import com.company.product.services.util.operation.OperationService;
import com.company.product.services.util.operation.model.Operation;

class DriveTapeCartridgeOperationsTest extends ContextTest {

    /**
     * Each test gets its own virtual drive, since JUnit creates a new test instance per test
     * method by default.
     */
    private final VirtualTapeDrive virtualDrive = new VirtualTapeDrive();
    /**
     * Null until the first cartridge() call creates and saves it.
     */
    private TapeDrive drive;

    private TapeCartridge cartridge(String barcode, String uuid, List<String> onTape) {
        // Later calls reuse the drive and only change what the virtual drive holds; an insert
        // replaces the cartridge held before, which the failure test relies on.
        if (drive == null) {
            drive = new TapeDrive();
            drive.setName("D1");
            drive.setUuid(UUID.randomUUID().toString());
            save(drive);
            // Registration ties the drive's uuid to the virtual drive, which is how the operations
            // reach it; registering again under the same uuid, as the stop test does, swaps the
            // plugin.
            bean(TapeDrivePluginService.class).register(drive.getUuid(), virtualDrive);
        }
        virtualDrive.insert(new VirtualTapeCartridge(barcode, uuid, onTape));
        TapeCartridge cartridge = new TapeCartridge();
        // The uuid stays unset here; a scan takes it from the cartridge header, for example "h-1".
        cartridge.setName(barcode);
        cartridge.setDrive(drive);
        return save(cartridge);
    }

    private void scan(TapeCartridge cartridge) throws Exception {
        bean(ScanTapeCartridgeOperation.class).run(new ScanTapeCartridgeRequest(cartridge));
    }

    private void erase(TapeCartridge cartridge, ERASE_TYPE type, boolean skipLocking) throws Exception {
        bean(EraseTapeCartridgeOperation.class).run(new EraseTapeCartridgeRequest(cartridge, type, skipLocking));
    }

    @Test
    void scanStoresTheBackupObjectsOnTheCartridge() throws Exception {
        TapeCartridge cartridge = cartridge("T1", "h-1", List.of("vm-a 2026-12-01", "vm-b 2026-12-02"));

        scan(cartridge);

        // A scan copies the objects listed on the tape in their order, takes the header uuid,
        // marks the cartridge scanned and leaves it online.
        assertEquals(List.of("vm-a 2026-12-01", "vm-b 2026-12-02"), cartridge.getBackupObjects());
        assertEquals("h-1", cartridge.getUuid());
        assertTrue(cartridge.isScanned());
        assertEquals(TapeCartridge.TAPE_CARTRIDGE_STATUS.ONLINE, cartridge.getStatus());
    }

    @Test
    void eraseEmptiesTheCartridge() throws Exception {
        TapeCartridge cartridge = cartridge("T1", "h-1", List.of("vm-a"));
        scan(cartridge);

        erase(cartridge, ERASE_TYPE.FULL, false);

        // A full erase removes both the objects and the header uuid.
        assertEquals(List.of(), cartridge.getBackupObjects());
        assertNull(cartridge.getUuid());
        assertEquals(TapeCartridge.TAPE_CARTRIDGE_STATUS.ONLINE, cartridge.getStatus());
    }

    @Test
    void quickEraseKeepsTheHeaderAndSkipLockingIgnoresAHeldDriveLock() throws Exception {
        TapeCartridge cartridge = cartridge("T1", "h-1", List.of("vm-a"));
        scan(cartridge);
        LockService locks = bean(LockService.class);
        // An exclusive lock on the drive, held by another owner, as a running scan would hold it.
        LockResult held = locks.lockExclusive(InventoryTypeService.toVid(drive), new LockOwner("job"),
                LockingConstants.LOCK_REASON.SCAN_TAPE_CARTRIDGE);
        try {
            // Without skipLocking the erase fails on the held lock; with it, the same quick erase
            // runs. Unlocking in finally frees the drive even if an assertion fails.
            assertThrows(TapeDriveServiceException.class, () -> erase(cartridge, ERASE_TYPE.QUICK, false));
            erase(cartridge, ERASE_TYPE.QUICK, true);
        } finally {
            locks.unlock(held);
        }

        assertEquals(List.of(), cartridge.getBackupObjects());
        // A quick erase keeps the header uuid "h-1", and the rescan finds no objects, so the data
        // on the tape is gone as well.
        assertEquals("h-1", cartridge.getUuid());
        scan(cartridge);
        assertEquals(List.of(), cartridge.getBackupObjects());
    }

    @Test
    void aSecondOperationOnTheSameCartridgeIsRefusedAndLeavesItAlone() throws Exception {
        TapeCartridge cartridge = cartridge("T1", "h-1", List.of("vm-a"));
        OperationService operations = bean(OperationService.class);
        Operation running = new Operation("other scan", new ProgressListener());
        // Registering an operation under the cartridge's vid makes the cartridge look busy to both
        // scan and erase.
        operations.registerUnique(InventoryTypeService.toVid(cartridge), running);
        try {
            TapeDriveServiceException e = assertThrows(TapeDriveServiceException.class, () -> scan(cartridge));
            assertTrue(e.getMessage().startsWith("Another operation runs on"), e.getMessage());
            assertThrows(TapeDriveServiceException.class, () -> erase(cartridge, ERASE_TYPE.FULL, false));
        } finally {
            operations.unregister(running);
        }
        // The refused calls changed nothing: there are no objects, the state is still GOOD, and
        // once the other operation is unregistered a scan works.
        assertEquals(List.of(), cartridge.getBackupObjects());
        assertEquals(TapeCartridge.TAPE_CARTRIDGE_STATE_INFO.GOOD, cartridge.getStateInfo());
        scan(cartridge);
        assertEquals(List.of("vm-a"), cartridge.getBackupObjects());
    }

    @Test
    void aStopDuringTheScanStoresNothingAndSetsTheCartridgeOnline() throws Exception {
        TapeCartridge cartridge = cartridge("T1", "h-1", List.of("vm-a", "vm-b"));
        String vid = InventoryTypeService.toVid(cartridge);
        // Wraps the virtual drive so that scanCartridge first stops the operation registered for
        // the cartridge and then returns a normal result, so the stop is seen only after the
        // plugin has answered.
        bean(TapeDrivePluginService.class).register(drive.getUuid(), new TapeDriveService() {
            public GetDriveInfoResponse getDriveInfo(GetDriveInfoRequest request) {
                return virtualDrive.getDriveInfo(request);
            }

            public ScanCartridgeResponse scanCartridge(ScanCartridgeRequest request) throws TapeException {
                assertTrue(bean(OperationService.class).stop(vid));
                return virtualDrive.scanCartridge(request);
            }

            // Left empty because only the scan is run in this test.
            public void eraseCartridge(EraseCartridgeRequest request) {
            }
        });

        TapeDriveServiceException e = assertThrows(TapeDriveServiceException.class, () -> scan(cartridge));

        // The operation id is not known in advance, so the expected text takes the part after
        // "operation " from the message itself and only the text before it is really checked.
        assertEquals("Scan of cartridge T1 was stopped (operation " + e.getMessage().split("operation ")[1], e.getMessage());
        // A stopped scan keeps no objects but still leaves the cartridge online.
        assertEquals(List.of(), cartridge.getBackupObjects());
        assertEquals(TapeCartridge.TAPE_CARTRIDGE_STATUS.ONLINE, cartridge.getStatus());
    }

    @Test
    void failuresGoThroughTheDriveErrorInfoAndReleaseTheLocks() throws Exception {
        TapeCartridge cartridge = cartridge("T1", "h-1", List.of("vm-a"));
        // Emptying the virtual drive makes the erase fail in the plugin; the failure becomes the
        // drive message below, an alarm state on the cartridge and status ONLINE.
        virtualDrive.insert(null);

        TapeDriveServiceException e = assertThrows(TapeDriveServiceException.class, () -> erase(cartridge, ERASE_TYPE.FULL, false));

        assertEquals("Hardware failure of drive D1.", e.getMessage());
        assertEquals(TapeCartridge.TAPE_CARTRIDGE_STATE_INFO.FAILED_WITH_ALARM, cartridge.getStateInfo());
        assertEquals(TapeCartridge.TAPE_CARTRIDGE_STATUS.ONLINE, cartridge.getStatus());

        // The drive now holds T2 with header h-2, so the scan refuses it; the message shows T1's
        // uuid as null because T1 was never scanned.
        virtualDrive.insert(new VirtualTapeCartridge("T2", "h-2", List.of("vm-b")));
        e = assertThrows(TapeDriveServiceException.class, () -> scan(cartridge));
        assertEquals("Unexpected error: D1 holds cartridge T2 (h-2), not T1 (null).", e.getMessage());
        assertEquals(TapeCartridge.TAPE_CARTRIDGE_STATE_INFO.FAILED_WITH_ALARM, cartridge.getStateInfo());
        assertEquals(List.of(), cartridge.getBackupObjects());
        assertEquals(TapeCartridge.TAPE_CARTRIDGE_STATUS.ONLINE, cartridge.getStatus());

        // With the right cartridge back the scan stores its objects and the state returns to GOOD,
        // so a failed state does not block a later scan.
        virtualDrive.insert(new VirtualTapeCartridge("T1", "h-1", List.of("vm-a")));
        scan(cartridge);
        assertEquals(List.of("vm-a"), cartridge.getBackupObjects());
        assertEquals(TapeCartridge.TAPE_CARTRIDGE_STATE_INFO.GOOD, cartridge.getStateInfo());
    }

    @Test
    void aNotReadyDriveIsPolledUntilTheTimeoutAndAnUnreadableIdentityIsRetriedThenGivenUp() throws Exception {
        // The helpers take a sleep callback, so the requested waits are collected in milliseconds
        // instead of being taken.
        List<Long> sleeps = new ArrayList<>();
        List<TapeConstants.REASON> answers = new ArrayList<>(List.of(TapeConstants.REASON.TAPE_UNDER_CALIBRATION,
                TapeConstants.REASON.TAPE_NOT_READY));
        // The call fails twice, with calibration and not-ready reasons, and then returns "ready";
        // each failure adds one wait of 15000 ms from the 15 passed in, and the predicate rejects
        // no result.
        String ready = TapeCalibrationRetry.executeWithReadinessRetry(() -> {
            if (!answers.isEmpty()) {
                throw new TapeException().setReason(answers.remove(0));
            }
            return "ready";
        }, r -> false, null, 60, 15, 2, () -> { }, () -> { }, sleeps::add);
        assertEquals("ready", ready);
        assertEquals(List.of(15000L, 15000L), sleeps);

        sleeps.clear();
        TapeException notReady = new TapeException().setReason(TapeConstants.REASON.TAPE_NOT_READY);
        // A call that is never ready waits three times with 45 and 15 passed in, that is 45 / 15,
        // and then the same exception instance is thrown out.
        assertEquals(notReady, assertThrows(TapeException.class, () -> TapeCalibrationRetry.runWithCalibrationRetry(() -> {
            throw notReady;
        }, null, 45, 15, () -> { }, sleeps::add)));
        assertEquals(3, sleeps.size());
        // TAPE_DRIVE_EMPTY is thrown at once without a wait, so the count stays at 3.
        assertThrows(TapeException.class, () -> TapeCalibrationRetry.runWithCalibrationRetry(() -> {
            throw new TapeException().setReason(TapeConstants.REASON.TAPE_DRIVE_EMPTY);
        }, null, 45, 15, () -> { }, sleeps::add));
        assertEquals(3, sleeps.size());

        sleeps.clear();
        List<String> retries = new ArrayList<>();
        TapeCartridge unreadable = new TapeCartridge();
        unreadable.setIdentityReadOutcome(TapeConstants.IDENTITY_READ_OUTCOME.UNREADABLE);
        // The predicate marks an unreadable identity as a result to retry, so it is retried once
        // with one retry callback and one wait, and then the unreadable cartridge is returned.
        TapeCartridge reported = TapeCalibrationRetry.executeWithReadinessRetry(() -> unreadable,
                c -> c.getIdentityReadOutcome() == TapeConstants.IDENTITY_READ_OUTCOME.UNREADABLE,
                null, 60, 15, 2, () -> { }, () -> retries.add("retry"), sleeps::add);
        assertEquals(List.of("retry"), retries);
        assertEquals(1, sleeps.size());
        TapeCartridge cartridge = cartridge("T1", null, List.of());
        // This first cartridge() call also creates the drive; the check before scanning refuses
        // the reported cartridge whose identity could not be read.
        assertThrows(TapeCartridgeServiceException.class, () -> bean(TapeCartridgeDiscoverService.class)
                .checkAndUpdateBeforeScanning(drive, drive, cartridge, reported));
    }
}
