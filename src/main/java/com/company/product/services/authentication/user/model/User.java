/*
 * A stored user with its name, state, type and the roles it holds; User owns the user-role link
 * that Role maps back to.
 */
package com.company.product.services.authentication.user.model;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

import com.company.product.services.security.role.core.model.Role;

@Entity
@Table(name = "product_user")
public class User {

    public enum STATE { ACTIVE, DELETED }

    public enum TYPE { LOCAL, HTTP_PROXY }

    @Id
    @GeneratedValue
    private Long id;

    private String name;

    /**
     * Stored as the constant name, so reordering the constants leaves stored rows readable.
     */
    @Enumerated(EnumType.STRING)
    private STATE state = STATE.ACTIVE;

    @Enumerated(EnumType.STRING)
    private TYPE type = TYPE.LOCAL;

    /**
     * Owning side of the link: only changes made to this set are written to the join table.
     */
    @ManyToMany
    private Set<Role> roles = new HashSet<>();

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setState(STATE state) {
        this.state = state;
    }

    public void setType(TYPE type) {
        this.type = type;
    }

    /**
     * Returns the live set, so adding to it changes the user's roles.
     */
    public Set<Role> getRoles() {
        return roles;
    }
}
