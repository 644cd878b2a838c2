/*
 * Raises event 211 for a job on a tape device, naming the drive container involved; unlike event
 * 181, it passes no cartridge.
 */
package com.company.product.services.tape.device.library.core.event;

import com.company.product.services.event.core.model.Event;
import com.company.product.services.job.management.core.model.Job;
import com.company.product.services.tape.core.model.TapeCartridgeContainer;
import com.company.product.services.tape.device.core.model.TapeDevice;

public class EventError211 extends Event {

    public EventError211(Job job, TapeDevice device, TapeCartridgeContainer drive) {
        super(211, job, device, drive);
    }
}
