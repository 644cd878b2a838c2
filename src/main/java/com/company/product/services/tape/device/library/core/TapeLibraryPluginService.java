/*
 * Keeps the library plugin's service for each library in a map keyed by the library's uuid.
 * register fills the map, and getPluginTapeLibraryService reads it after loading the library by id
 * to learn its uuid. The class also turns a library drive into the plugin's drive identifier.
 */
package com.company.product.services.tape.device.library.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.company.product.api.plugin.features.tape.library.TapeLibraryService;
import com.company.product.api.plugin.features.tape.model.PluginTapeDriveIdentifier;
import com.company.product.services.core.dao.GenericRepository;
import com.company.product.services.i18n.Lang;
import com.company.product.services.tape.device.library.core.model.TapeLibrary;
import com.company.product.services.tape.device.library.core.model.TapeLibraryDrive;

/** The library plugin's service of each library, by the library's uuid. */
@Service
public class TapeLibraryPluginService {

    /**
     * A concurrent map, so registering and looking up from different threads need no extra
     * locking; a second register with the same uuid replaces the first.
     */
    private final Map<String, TapeLibraryService> services = new ConcurrentHashMap<>();

    @Autowired
    private GenericRepository gr;

    /** Hands in the plugin's service of a library, as the program that loads the plugin does. */
    public void register(String libraryUuid, TapeLibraryService service) {
        services.put(libraryUuid, service);
    }

    public TapeLibraryService getPluginTapeLibraryService(Long libraryId) throws TapeLibraryServiceException {
        TapeLibrary library = gr.get(TapeLibrary.class, libraryId);
        // An unknown id, a library without a uuid and a uuid with nothing registered all leave
        // service null and end in the same exception.
        TapeLibraryService service = library == null || library.getUuid() == null ? null : services.get(library.getUuid());
        if (service == null) {
            throw new TapeLibraryServiceException(Lang.get("services.tape.library.no.plugin", library));
        }
        return service;
    }

    public PluginTapeDriveIdentifier getPluginTapeDriveIdentifier(TapeLibraryDrive drive) {
        // The drive is identified to the plugin by its index alone.
        return new PluginTapeDriveIdentifier(drive.getIndex());
    }
}
