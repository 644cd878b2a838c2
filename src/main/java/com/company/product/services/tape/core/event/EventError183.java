/*
 * Event 183 for an action on a cartridge in a device, passing the job, device, cartridge and
 * action name to Event in that order.
 */
package com.company.product.services.tape.core.event;

import com.company.product.services.event.core.model.Event;
import com.company.product.services.job.management.core.model.Job;
import com.company.product.services.tape.cartridge.core.model.TapeCartridge;
import com.company.product.services.tape.device.core.model.TapeDevice;

public class EventError183 extends Event {

    public EventError183(Job job, TapeDevice device, TapeCartridge cartridge, String action) {
        super(183, job, device, cartridge, action);
    }
}
