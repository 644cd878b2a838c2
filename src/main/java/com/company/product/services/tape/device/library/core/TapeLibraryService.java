package com.company.product.services.tape.device.library.core;

import java.util.Comparator;
import java.util.List;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.company.product.services.core.dao.GenericRepository;
import com.company.product.services.i18n.Lang;
import com.company.product.services.tape.cartridge.core.model.TapeCartridge;
import com.company.product.services.tape.core.model.TapeCartridgeContainer;
import com.company.product.services.tape.device.library.core.model.TapeLibrary;
import com.company.product.services.tape.device.library.core.model.TapeLibrarySlot;

/** The stored libraries and where their cartridges are. */
@Service
public class TapeLibraryService {

    @Autowired
    private SessionFactory sessionFactory;
    @Autowired
    private GenericRepository gr;

    /** The library the cartridge is assigned to; a cartridge of no library is refused. */
    public TapeLibrary getByAssignedCartridge(TapeCartridge cartridge) {
        if (cartridge.getLibrary() == null) {
            throw new IllegalArgumentException(Lang.get("services.tape.cartridge.no.library", cartridge.getName()));
        }
        return cartridge.getLibrary();
    }

    /** The drive or slot the cartridge is in, or null where it is in none. */
    public TapeCartridgeContainer getContainerByInsertedCartridge(TapeCartridge cartridge) {
        return gr.getSingleByAttribute(TapeCartridgeContainer.class, null, "cartridge", cartridge);
    }

    /** The library's drives or slots, by index. */
    public <T extends TapeCartridgeContainer> List<T> getContainers(TapeLibrary library, Class<T> type) {
        List<T> containers = sessionFactory.getCurrentSession()
                .createQuery("FROM " + type.getName() + " c WHERE c.library = :library", type)
                .setParameter("library", library).list();
        containers.sort(Comparator.comparingInt(TapeCartridgeContainer::getIndex));
        return containers;
    }

    /** The library's empty normal slots, by index. */
    public List<TapeLibrarySlot> getFreeSlots(TapeLibrary library) {
        List<TapeLibrarySlot> slots = getContainers(library, TapeLibrarySlot.class);
        slots.removeIf(slot -> slot.getCartridge() != null || slot.getType() != TapeLibrarySlot.TYPE.NORMAL);
        return slots;
    }
}
