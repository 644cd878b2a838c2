/*
 * Raises event 181 for a job on a tape device, naming the cartridge and the component involved,
 * all passed to the event base as given.
 */
package com.company.product.services.tape.device.library.core.event;

import com.company.product.services.event.core.model.Event;
import com.company.product.services.job.management.core.model.Job;
import com.company.product.services.tape.cartridge.core.model.TapeCartridge;
import com.company.product.services.tape.device.core.model.TapeDevice;

public class EventError181 extends Event {

    public EventError181(Job job, TapeDevice device, TapeCartridge cartridge, String component) {
        super(181, job, device, cartridge, component);
    }
}
