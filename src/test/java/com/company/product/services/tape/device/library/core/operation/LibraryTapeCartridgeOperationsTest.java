/*
 * Checks scan and erase of cartridges inside a tape library whose plugin is a VirtualTapeLibrary
 * with two drives, registered under the library's uuid. Before each test the library, drives 0 and
 * 1, and slots 0 to 3 are saved. cartridge() saves a TapeCartridge and puts it at the same
 * position in the model and in the virtual library, so both start out agreeing. The operations
 * must bring the cartridge into a drive and, in most cases, back to its slot, which the tests
 * check on the model containers and through the plugin's drive info. Further cases cover occupied
 * drives, the mail slot, a job scan that keeps the cartridge loaded, refusal, plugin failure and
 * stop.
 */
package com.company.product.services.tape.device.library.core.operation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.company.product.api.plugin.features.tape.TapeConstants;
import com.company.product.api.plugin.features.tape.TapeException;
import com.company.product.api.plugin.features.tape.library.call.EraseCartridgeRequest;
import com.company.product.api.plugin.features.tape.library.call.ScanCartridgeRequest;
import com.company.product.api.plugin.features.tape.library.call.ScanCartridgeResponse;
import com.company.product.plugin.tape.VirtualTapeCartridge;
import com.company.product.plugin.tape.VirtualTapeLibrary;
import com.company.product.services.ContextTest;
import com.company.product.services.core.progress.ProgressListener;
import com.company.product.services.inventory.core.type.InventoryTypeService;
import com.company.product.services.job.management.core.model.Job;
import com.company.product.services.tape.cartridge.core.model.TapeCartridge;
import com.company.product.services.tape.core.call.AbstractTapeDeviceRequest.ERASE_TYPE;
import com.company.product.services.tape.device.library.core.TapeLibraryPluginService;
import com.company.product.services.tape.device.library.core.TapeLibraryServiceException;
import com.company.product.services.tape.device.library.core.call.EraseTapeCartridgeRequest;
import com.company.product.services.tape.device.library.core.call.ScanTapeCartridgeRequest;
import com.company.product.services.tape.device.library.core.model.TapeLibrary;
import com.company.product.services.tape.device.library.core.model.TapeLibraryDrive;
import com.company.product.services.tape.device.library.core.model.TapeLibrarySlot;
import com.company.product.services.util.operation.OperationService;
import com.company.product.services.util.operation.model.Operation;

class LibraryTapeCartridgeOperationsTest extends ContextTest {

    /**
     * Holds whichever plugin is registered; plugin() replaces it, so cartridge() always inserts
     * into the active one.
     */
    private VirtualTapeLibrary virtualLibrary = new VirtualTapeLibrary(2);
    private TapeLibrary library;
    /**
     * Both lists are in index order, so get(i) returns the container with index i.
     */
    private final List<TapeLibraryDrive> drives = new ArrayList<>();
    private final List<TapeLibrarySlot> slots = new ArrayList<>();

    /** A library of two drives, three normal slots and a mail slot (index 3). */
    @BeforeEach
    void library() {
        library = new TapeLibrary();
        library.setName("L1");
        library.setUuid(UUID.randomUUID().toString());
        save(library);
        plugin(virtualLibrary);
        // Indices 0 and 1 get a drive and a slot each, while 2 and 3 get only a slot; slot 3 is
        // the mail slot.
        for (int i = 0; i < 4; i++) {
            if (i < 2) {
                drives.add(save(container(new TapeLibraryDrive(), i)));
            }
            TapeLibrarySlot slot = container(new TapeLibrarySlot(), i);
            slot.setType(i == 3 ? TapeLibrarySlot.TYPE.MAIL_SLOT : TapeLibrarySlot.TYPE.NORMAL);
            slots.add(save(slot));
        }
    }

    /**
     * Returns the container unsaved, so the caller can set more fields before saving it.
     */
    private <T extends com.company.product.services.tape.core.model.TapeCartridgeContainer> T container(T container, int index) {
        container.setIndex(index);
        container.setLibrary(library);
        return container;
    }

    /**
     * Registering under the same uuid swaps the plugin the operations use.
     */
    private void plugin(VirtualTapeLibrary plugin) {
        virtualLibrary = plugin;
        bean(TapeLibraryPluginService.class).register(library.getUuid(), plugin);
    }

    /** A cartridge with data in the slot of this index, or in the drive of index - 10. */
    private TapeCartridge cartridge(String barcode, int index, String... onTape) {
        TapeCartridge cartridge = new TapeCartridge();
        cartridge.setName(barcode);
        cartridge.setLibrary(library);
        save(cartridge);
        // The header uuid is "h-" plus the barcode, so T1 gets h-T1.
        VirtualTapeCartridge virtual = new VirtualTapeCartridge(barcode, "h-" + barcode, List.of(onTape));
        // Index 11, for example, puts the cartridge into drive 1; the model and the virtual
        // library get the same position.
        if (index >= 10) {
            drives.get(index - 10).setCartridge(cartridge);
            virtualLibrary.drive(index - 10).insert(virtual);
        } else {
            slots.get(index).setCartridge(cartridge);
            virtualLibrary.insert(index, virtual);
        }
        return cartridge;
    }

    private void scan(TapeCartridge cartridge) throws Exception {
        bean(ScanTapeCartridgeOperation.class).run(new ScanTapeCartridgeRequest(cartridge));
    }

    private void erase(TapeCartridge cartridge, ERASE_TYPE type) throws Exception {
        bean(EraseTapeCartridgeOperation.class).run(new EraseTapeCartridgeRequest(cartridge, type, false));
    }

    /**
     * Each drive is checked both in the model and in the plugin's drive info, so a cartridge left
     * in only one of them is caught.
     */
    private void assertDrivesEmpty() throws Exception {
        for (int i = 0; i < 2; i++) {
            assertNull(drives.get(i).getCartridge());
            assertNull(virtualLibrary.getDriveInfo(new com.company.product.api.plugin.features.tape.library.call.GetDriveInfoRequest(
                    bean(TapeLibraryPluginService.class).getPluginTapeDriveIdentifier(drives.get(i)))).getCartridge());
        }
    }

    @Test
    void scanStoresTheBackupObjectsAndLeavesTheCartridgeBackInItsSlot() throws Exception {
        TapeCartridge cartridge = cartridge("T1", 1, "vm-a 2026-12-01", "vm-b 2026-12-02");

        scan(cartridge);

        assertEquals(List.of("vm-a 2026-12-01", "vm-b 2026-12-02"), cartridge.getBackupObjects());
        assertEquals("h-T1", cartridge.getUuid());
        assertTrue(cartridge.isScanned());
        assertEquals(TapeCartridge.TAPE_CARTRIDGE_STATUS.ONLINE, cartridge.getStatus());
        // After the scan the cartridge is back in slot 1 and both drives are empty.
        assertEquals(cartridge, slots.get(1).getCartridge());
        assertDrivesEmpty();
    }

    @Test
    void aScanForAJobWithAQueueRegistrationKeepsTheCartridgeInTheDriveAndFreesItsLocks() throws Exception {
        TapeCartridge cartridge = cartridge("T1", 1, "vm-a");
        Job job = new Job();
        job.setName("nightly");
        ScanTapeCartridgeRequest request = new ScanTapeCartridgeRequest(cartridge);
        // With a job and a queue registration the scan leaves the cartridge in drive 0, and slot 1
        // stays empty.
        request.setJob(save(job)).setQueueRegistration("queue-1");

        bean(ScanTapeCartridgeOperation.class).run(request);

        assertEquals(List.of("vm-a"), cartridge.getBackupObjects());
        assertEquals(cartridge, drives.get(0).getCartridge());
        assertNull(slots.get(1).getCartridge());
        // A second scan, without a job, succeeds on the cartridge already loaded and leaves it in
        // drive 0.
        scan(cartridge);
        assertEquals(TapeCartridge.TAPE_CARTRIDGE_STATUS.ONLINE, cartridge.getStatus());
        assertEquals(cartridge, drives.get(0).getCartridge());
    }

    @Test
    void eraseEmptiesTheCartridgeAndLeavesItBackInItsSlot() throws Exception {
        TapeCartridge cartridge = cartridge("T1", 2, "vm-a");
        scan(cartridge);

        erase(cartridge, ERASE_TYPE.FULL);

        assertEquals(List.of(), cartridge.getBackupObjects());
        assertNull(cartridge.getUuid());
        assertEquals(cartridge, slots.get(2).getCartridge());
        assertDrivesEmpty();
        // The rescan after the full erase finds no objects on the tape.
        scan(cartridge);
        assertEquals(List.of(), cartridge.getBackupObjects());
    }

    @Test
    void aDriveHoldingAnotherCartridgeIsUnloadedFirstAndAMailSlotCartridgeEndsInAFreeSlot() throws Exception {
        // Both drives hold other cartridges, T8 in drive 0 and T9 in drive 1.
        TapeCartridge inDrive0 = cartridge("T8", 10, "vm-x");
        TapeCartridge inDrive1 = cartridge("T9", 11, "vm-y");
        TapeCartridge cartridge = cartridge("T1", 0, "vm-a");

        scan(cartridge);

        assertEquals(List.of("vm-a"), cartridge.getBackupObjects());
        // To load T1, T8 was moved from drive 0 to the free slot 1 and stays there, while T9 was
        // left in drive 1 and T1 went back to slot 0.
        assertEquals(cartridge, slots.get(0).getCartridge());
        assertEquals(inDrive0, slots.get(1).getCartridge());
        assertNull(drives.get(0).getCartridge());
        assertEquals(inDrive1, drives.get(1).getCartridge());

        // T2 starts in mail slot 3; after the scan it sits in slot 2, the free normal slot, and
        // the mail slot is empty.
        TapeCartridge mailed = cartridge("T2", 3, "vm-b");
        scan(mailed);
        assertEquals(List.of("vm-b"), mailed.getBackupObjects());
        assertNull(slots.get(3).getCartridge());
        assertEquals(mailed, slots.get(2).getCartridge());
        assertNull(drives.get(0).getCartridge());
    }

    @Test
    void aSecondOperationOnTheSameCartridgeIsRefusedAndLeavesItAlone() throws Exception {
        TapeCartridge cartridge = cartridge("T1", 1, "vm-a");
        OperationService operations = bean(OperationService.class);
        Operation running = new Operation("other scan", new ProgressListener());
        // Registering an operation under the cartridge's vid makes it busy for both scan and
        // erase.
        operations.registerUnique(InventoryTypeService.toVid(cartridge), running);
        try {
            TapeLibraryServiceException e = assertThrows(TapeLibraryServiceException.class, () -> scan(cartridge));
            assertTrue(e.getMessage().startsWith("Another operation runs on"), e.getMessage());
            assertThrows(TapeLibraryServiceException.class, () -> erase(cartridge, ERASE_TYPE.QUICK));
        } finally {
            operations.unregister(running);
        }
        // The refused calls did not move the cartridge or change its state, and a scan works once
        // the other operation is gone.
        assertEquals(cartridge, slots.get(1).getCartridge());
        assertEquals(TapeCartridge.TAPE_CARTRIDGE_STATE_INFO.GOOD, cartridge.getStateInfo());
        scan(cartridge);
        assertEquals(List.of("vm-a"), cartridge.getBackupObjects());
    }

    @Test
    void aPluginFailureGoesThroughErrorInfoAndTheCartridgeIsRestoredInFinally() throws Exception {
        TapeCartridge cartridge = cartridge("T1", 1, "vm-a");
        // Kept so that the normal plugin can be registered again at the end.
        VirtualTapeLibrary working = virtualLibrary;
        plugin(new VirtualTapeLibrary(2) {
            @Override
            public ScanCartridgeResponse scanCartridge(ScanCartridgeRequest request) throws TapeException {
                throw new TapeException().setReason(TapeConstants.REASON.TAPE_BAD_MEDIA_CHANGER);
            }

            @Override
            public void eraseCartridge(EraseCartridgeRequest request) throws TapeException {
                throw new TapeException().setReason(TapeConstants.REASON.WRITE_PROTECTED);
            }
        });
        // The new plugin starts empty, so T1 is put into its slot 1 again.
        virtualLibrary.insert(1, new VirtualTapeCartridge("T1", "h-T1", List.of("vm-a")));

        TapeLibraryServiceException e = assertThrows(TapeLibraryServiceException.class, () -> scan(cartridge));

        // The plugin's bad media changer reason reaches the caller as the library hardware text
        // naming the cartridge. The cartridge gets an alarm state, stays online and is back in
        // slot 1 with both drives empty.
        assertEquals("Hardware failure of library L1 with cartridge T1.", e.getMessage());
        assertEquals(TapeCartridge.TAPE_CARTRIDGE_STATE_INFO.FAILED_WITH_ALARM, cartridge.getStateInfo());
        assertEquals(TapeCartridge.TAPE_CARTRIDGE_STATUS.ONLINE, cartridge.getStatus());
        assertEquals(cartridge, slots.get(1).getCartridge());
        assertDrivesEmpty();

        // A WRITE_PROTECTED failure on erase marks the cartridge write-protected.
        assertThrows(TapeLibraryServiceException.class, () -> erase(cartridge, ERASE_TYPE.FULL));
        assertTrue(cartridge.isWriteProtected());

        TapeCartridge offline = cartridge("T5", 2);
        // Clearing the model slot leaves T5 in no container of the library, so the scan is refused
        // with that text.
        slots.get(2).setCartridge(null);
        e = assertThrows(TapeLibraryServiceException.class, () -> scan(offline));
        assertTrue(e.getMessage().contains("The cartridge is in no drive or slot of its library."), e.getMessage());

        plugin(working);
        // The working plugin never got T5, so its slot 2 is free for T2, and a scan there succeeds
        // after the failures.
        TapeCartridge next = cartridge("T2", 2, "vm-b");
        scan(next);
        assertEquals(List.of("vm-b"), next.getBackupObjects());
    }

    @Test
    void aStopDuringTheScanStoresNothingAndRestoresTheCartridge() throws Exception {
        TapeCartridge cartridge = cartridge("T1", 1, "vm-a", "vm-b");
        String vid = InventoryTypeService.toVid(cartridge);
        // The plugin stops the cartridge's operation from inside scanCartridge and then answers
        // normally, so the stop is seen after the plugin returns.
        plugin(new VirtualTapeLibrary(2) {
            @Override
            public ScanCartridgeResponse scanCartridge(ScanCartridgeRequest request) throws TapeException {
                assertTrue(bean(OperationService.class).stop(vid));
                return super.scanCartridge(request);
            }
        });
        // The new plugin starts empty, so T1 goes into its slot 1 again.
        virtualLibrary.insert(1, new VirtualTapeCartridge("T1", "h-T1", List.of("vm-a", "vm-b")));

        TapeLibraryServiceException e = assertThrows(TapeLibraryServiceException.class, () -> scan(cartridge));

        // The stopped scan stores nothing, leaves the cartridge online and puts it back in slot 1
        // with both drives empty.
        assertTrue(e.getMessage().startsWith("Scan of cartridge T1 in the library was stopped"), e.getMessage());
        assertEquals(List.of(), cartridge.getBackupObjects());
        assertEquals(TapeCartridge.TAPE_CARTRIDGE_STATUS.ONLINE, cartridge.getStatus());
        assertEquals(cartridge, slots.get(1).getCartridge());
        assertDrivesEmpty();
    }
}
