/*
 * Carries out one cartridge move for the load and unload operations. A subclass finds the source
 * and target containers and calls move. move picks the direction from the target's type, asks the
 * library's plugin to make the move, and only then records the new placement. A plugin
 * TapeException becomes a TapeLibraryMoveCartridgeException carrying the alert text from the
 * exception processing service. notIn builds the exception a subclass throws when the cartridge
 * sits in the wrong kind of container.
 */
package com.company.product.services.tape.device.library.core.operation;

import org.springframework.beans.factory.annotation.Autowired;

import com.company.product.api.plugin.features.tape.TapeException;
import com.company.product.api.plugin.features.tape.library.TapeLibraryService;
import com.company.product.api.plugin.features.tape.library.call.MoveCartridgeRequest;
import com.company.product.services.core.dao.GenericRepository;
import com.company.product.services.event.Alerter;
import com.company.product.services.i18n.Lang;
import com.company.product.services.tape.cartridge.core.model.TapeCartridge;
import com.company.product.services.tape.core.call.ErrorInfoRequest;
import com.company.product.services.tape.core.model.TapeCartridgeContainer;
import com.company.product.services.tape.device.library.core.TapeLibraryExceptionProcessingService;
import com.company.product.services.tape.device.library.core.TapeLibraryPluginService;
import com.company.product.services.tape.device.library.core.TapeLibraryServiceException;
import com.company.product.services.tape.device.library.core.exception.TapeLibraryMoveCartridgeException;
import com.company.product.services.tape.device.library.core.model.TapeLibrary;
import com.company.product.services.tape.device.library.core.model.TapeLibraryDrive;
import com.company.product.services.tape.device.library.core.model.TapeLibrarySlot;
import com.company.product.services.util.logging.Options;

/** A move of a cartridge between a slot and a drive of its library, through the library plugin. */
abstract class AbstractMoveTapeCartridgeOperation {

    @Autowired
    protected GenericRepository gr;
    @Autowired
    protected Alerter alerter;
    /**
     * Written out in full because the imported TapeLibraryService is the plugin API type, which is
     * used for the plugin call.
     */
    @Autowired
    protected com.company.product.services.tape.device.library.core.TapeLibraryService tapeLibraryService;
    @Autowired
    private TapeLibraryPluginService tapeLibraryPluginService;
    @Autowired
    private TapeLibraryExceptionProcessingService tapeLibraryExceptionProcessingService;

    /** Sends the move, runs onIssued as it goes out, and stores where the cartridge is once the library made it. */
    protected void move(TapeLibrary library, TapeCartridge cartridge, TapeCartridgeContainer from, TapeCartridgeContainer to,
                        ErrorInfoRequest.ACTION action, Runnable onIssued) throws TapeLibraryServiceException {
        // One of from and to must be a drive and the other a slot. If neither is a drive, the cast
        // of from throws ClassCastException, and a non-slot partner fails the cast below.
        boolean load = to instanceof TapeLibraryDrive;
        TapeLibraryDrive drive = (TapeLibraryDrive) (load ? to : from);
        TapeLibrarySlot slot = (TapeLibrarySlot) (load ? from : to);
        TapeLibraryService plugin = tapeLibraryPluginService.getPluginTapeLibraryService(library.getId());
        // The plugin finds the slot by its index and the drive by the identifier the plugin
        // service gives for it. For example, a load from slot 4 sends 4 together with that drive's
        // identifier.
        MoveCartridgeRequest request = new MoveCartridgeRequest(slot.getIndex(), tapeLibraryPluginService.getPluginTapeDriveIdentifier(drive));
        alerter.l7info(Options.prefixedBy(library, cartridge), load ? "services.tape.library.load" : "services.tape.library.unload",
                cartridge, slot, drive);
        // Runs before the plugin call, so the callback has already fired even when the move then
        // fails.
        onIssued.run();
        try {
            if (load) {
                plugin.loadCartridge(request);
            } else {
                plugin.unloadCartridge(request);
            }
        } catch (TapeException e) {
            // Only TapeException is translated here; any other exception passes through unchanged.
            // In both cases the stored placement below stays as it was.
            throw new TapeLibraryMoveCartridgeException(tapeLibraryExceptionProcessingService.getErrorInfo(
                    new ErrorInfoRequest(e, null, library, from, to, cartridge, action)).getAlert());
        }
        // The stored placement changes only after the plugin reports success: the source is
        // emptied, the target takes the cartridge, and both are saved.
        from.setCartridge(null);
        to.setCartridge(cartridge);
        gr.save(from);
        gr.save(to);
    }

    /**
     * Returns the exception rather than throwing it, so the caller writes the throw. place is a
     * message key, and it is translated before it goes into the message.
     */
    protected TapeLibraryMoveCartridgeException notIn(TapeCartridge cartridge, String place) {
        return new TapeLibraryMoveCartridgeException(Lang.get("services.tape.library.cartridge.not.in", cartridge, Lang.get(place)));
    }
}
