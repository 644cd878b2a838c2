package com.company.product.services.tape.device.drive.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.company.product.api.plugin.features.tape.drive.TapeDriveService;
import com.company.product.services.core.dao.GenericRepository;
import com.company.product.services.i18n.Lang;
import com.company.product.services.tape.device.drive.core.model.TapeDrive;

/** The drive plugin's service of each standalone drive, by the drive's uuid. */
@Service
public class TapeDrivePluginService {

    private final Map<String, TapeDriveService> services = new ConcurrentHashMap<>();

    @Autowired
    private GenericRepository gr;

    /** Hands in the plugin's service of a drive, as the program that loads the plugin does. */
    public void register(String driveUuid, TapeDriveService service) {
        services.put(driveUuid, service);
    }

    public TapeDriveService getPluginTapeDriveService(Long driveId) throws TapeDriveServiceException {
        TapeDrive drive = gr.get(TapeDrive.class, driveId);
        TapeDriveService service = drive == null || drive.getUuid() == null ? null : services.get(drive.getUuid());
        if (service == null) {
            throw new TapeDriveServiceException(Lang.get("services.tape.drive.no.plugin", driveId));
        }
        return service;
    }
}
