/*
 * A stored job with a generated id and a name.
 */
package com.company.product.services.job.management.core.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

@Entity
public class Job {

    @Id
    @GeneratedValue
    private Long id;

    private String name;

    public Long getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the name, which is null until setName is called.
     */
    @Override
    public String toString() {
        return name;
    }
}
