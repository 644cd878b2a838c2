/*
 * Event 218 takes the same arguments in the same order as event 183: job, device, cartridge, then
 * the action name; only the code differs.
 */
package com.company.product.services.tape.core.event;

import com.company.product.services.event.core.model.Event;
import com.company.product.services.job.management.core.model.Job;
import com.company.product.services.tape.cartridge.core.model.TapeCartridge;
import com.company.product.services.tape.device.core.model.TapeDevice;

public class EventError218 extends Event {

    public EventError218(Job job, TapeDevice device, TapeCartridge cartridge, String action) {
        super(218, job, device, cartridge, action);
    }
}
