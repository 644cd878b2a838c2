/*
 * Looks up the cartridge's library and current container and requires that container to be a
 * drive. It then picks the target slot and hands both to move, with a callback that does nothing,
 * so nothing is recorded when the move goes out.
 */
package com.company.product.services.tape.device.library.core.operation;

import org.springframework.stereotype.Component;

import com.company.product.services.i18n.Lang;
import com.company.product.services.tape.cartridge.core.model.TapeCartridge;
import com.company.product.services.tape.core.model.TapeCartridgeContainer;
import com.company.product.services.tape.device.library.core.TapeLibraryServiceException;
import com.company.product.services.tape.device.library.core.call.UnloadTapeCartridgeRequest;
import com.company.product.services.tape.device.library.core.exception.TapeLibrarySlotsBusyException;
import com.company.product.services.tape.device.library.core.model.TapeLibrary;
import com.company.product.services.tape.device.library.core.model.TapeLibraryDrive;
import com.company.product.services.tape.device.library.core.model.TapeLibrarySlot;

/** Moves a cartridge from its drive into the slot asked for, or into the first free normal slot of its library. */
@Component
public class UnloadTapeCartridgeOperation extends AbstractMoveTapeCartridgeOperation {

    public void run(UnloadTapeCartridgeRequest request) throws TapeLibraryServiceException {
        TapeCartridge cartridge = gr.reattach(request.getTapeCartridge());
        TapeLibrary library = tapeLibraryService.getByAssignedCartridge(cartridge);
        TapeCartridgeContainer drive = tapeLibraryService.getContainerByInsertedCartridge(cartridge);
        // A null container also fails this test and gets the not-in-drive error.
        if (!(drive instanceof TapeLibraryDrive)) {
            throw notIn(cartridge, "common.type.drive");
        }
        // A slot given in the request is used as given after reattach. Only when there is none
        // does the first slot from getFreeSlots serve, and an empty list throws
        // TapeLibrarySlotsBusyException.
        TapeLibrarySlot slot = request.getSlot() != null ? gr.reattach(request.getSlot())
                : tapeLibraryService.getFreeSlots(library).stream().findFirst().orElseThrow(() -> new TapeLibrarySlotsBusyException(Lang.get("services.tape.alert.slots.are.busy")));
        move(library, cartridge, drive, slot, request.getAction(), () -> { });
    }
}
