/*
 * A stored role tied to a tenant, with its users mapped back from User.roles and flags that
 * default to false.
 */
package com.company.product.services.security.role.core.model;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;

import com.company.product.services.authentication.user.model.User;
import com.company.product.services.tenant.core.model.Tenant;

@Entity
public class Role {

    public enum TENANT_TYPE { MASTER, ALL, NORMAL }

    @Id
    @GeneratedValue
    private Long id;

    private String name;

    @ManyToOne
    private Tenant tenant;

    /**
     * Inverse side: adding a user here alone is not written, because the join table follows
     * User.roles.
     */
    @ManyToMany(mappedBy = "roles")
    private Set<User> users = new HashSet<>();

    /**
     * Stored as the constant name.
     */
    @Enumerated(EnumType.STRING)
    private TENANT_TYPE tenantType;

    private String type;

    /**
     * New roles start as not administrator; the flag is boxed, so a null column loads as null.
     */
    private Boolean isAdministrator = false;

    private Boolean isActiveDirectConnect = false;

    private Boolean isDisabledByUnsupportedLicense = false;

    public Long getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTenant(Tenant tenant) {
        this.tenant = tenant;
    }

    public void setTenantType(TENANT_TYPE tenantType) {
        this.tenantType = tenantType;
    }

    public void setType(String type) {
        this.type = type;
    }
}
