/*
 * Looks up the cartridge's library and current container and requires that container to be a slot.
 * It then picks the drive of that library whose index matches the request and hands both to move.
 * The callback marks the request as issued.
 */
package com.company.product.services.tape.device.library.core.operation;

import org.springframework.stereotype.Component;

import com.company.product.services.i18n.Lang;
import com.company.product.services.tape.cartridge.core.model.TapeCartridge;
import com.company.product.services.tape.core.model.TapeCartridgeContainer;
import com.company.product.services.tape.device.library.core.TapeLibraryServiceException;
import com.company.product.services.tape.device.library.core.call.LoadTapeCartridgeRequest;
import com.company.product.services.tape.device.library.core.model.TapeLibrary;
import com.company.product.services.tape.device.library.core.model.TapeLibraryDrive;
import com.company.product.services.tape.device.library.core.model.TapeLibrarySlot;

/** Moves a cartridge from its slot into a drive of its library. */
@Component
public class LoadTapeCartridgeOperation extends AbstractMoveTapeCartridgeOperation {

    public void run(LoadTapeCartridgeRequest request) throws TapeLibraryServiceException {
        TapeCartridge cartridge = gr.reattach(request.getTapeCartridge());
        TapeLibrary library = tapeLibraryService.getByAssignedCartridge(cartridge);
        TapeCartridgeContainer slot = tapeLibraryService.getContainerByInsertedCartridge(cartridge);
        // A null container also fails this test, so a cartridge stored nowhere gets the same
        // not-in-slot error.
        if (!(slot instanceof TapeLibrarySlot)) {
            throw notIn(cartridge, "common.type.slot");
        }
        // The first drive with a matching index is used; if there is none, the error names the
        // library and the index asked for.
        TapeLibraryDrive drive = tapeLibraryService.getContainers(library, TapeLibraryDrive.class).stream()
                .filter(d -> d.getIndex() == request.getDriveIndex()).findFirst()
                .orElseThrow(() -> new TapeLibraryServiceException(Lang.get("services.tape.library.no.drive", library, request.getDriveIndex())));
        // The flag is set just before the plugin call, so it is true even if the load then fails.
        move(library, cartridge, slot, drive, request.getAction(), () -> request.setMoveIssued(true));
    }
}
