/*
 * Event 182 for an action on a cartridge in a device; here the action name comes before the
 * cartridge, unlike in events 183 and 218.
 */
package com.company.product.services.tape.core.event;

import com.company.product.services.event.core.model.Event;
import com.company.product.services.job.management.core.model.Job;
import com.company.product.services.tape.cartridge.core.model.TapeCartridge;
import com.company.product.services.tape.device.core.model.TapeDevice;

public class EventError182 extends Event {

    public EventError182(Job job, TapeDevice device, String action, TapeCartridge cartridge) {
        super(182, job, device, action, cartridge);
    }
}
