/*
 * Event 216 for a device action that involves a named component, passing the job, device, action
 * and component to Event.
 */
package com.company.product.services.tape.core.event;

import com.company.product.services.event.core.model.Event;
import com.company.product.services.job.management.core.model.Job;
import com.company.product.services.tape.device.core.model.TapeDevice;

public class EventError216 extends Event {

    public EventError216(Job job, TapeDevice device, String action, String component) {
        super(216, job, device, action, component);
    }
}
