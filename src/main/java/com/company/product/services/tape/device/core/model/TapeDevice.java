/*
 * Holds what drives and libraries share as stored entities: a generated database id, a uuid that
 * the plugin services use as their lookup key, and a name. The mapping goes into each subclass's
 * own table.
 */
package com.company.product.services.tape.device.core.model;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

import com.company.product.services.core.model.Identifiable;

/** A tape drive or library. */
@MappedSuperclass
public abstract class TapeDevice implements Identifiable {

    @Id
    @GeneratedValue
    private Long id;

    private String uuid;

    private String name;

    @Override
    public Long getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Returns the name unchanged, so a device with no name yields null here.
        return name;
    }
}
