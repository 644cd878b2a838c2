/*
 * Holds one role row as plain properties filled through setters, with a toString for logs; the
 * user count, tenant data and flags sit beside the role's own columns.
 */
package com.company.product.services.security.role.mining.dto;

import com.company.product.services.security.role.core.model.Role;

/** One row of a role listing; each property is named after an alias of the select. */
public class RoleBasicDto {

    private Long id;
    private String name;
    /**
     * A Long, the type that an HQL count expression such as RoleFilter's count(user.id) returns.
     */
    private Long numberUsers;
    private String tenantName;
    /**
     * The same enum as Role.tenantType, so the stored constant passes across unchanged.
     */
    private Role.TENANT_TYPE tenantType;
    private String type;
    /**
     * Boxed, so a row without the value stays null rather than false.
     */
    private Boolean isAdministrator;
    private Boolean isActiveDirectConnect;
    private String tenantUuid;
    private Long tenantId;
    private Boolean isDisabledByUnsupportedLicense;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getNumberUsers() {
        return numberUsers;
    }

    public void setNumberUsers(Long numberUsers) {
        this.numberUsers = numberUsers;
    }

    public String getTenantName() {
        return tenantName;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    public Role.TENANT_TYPE getTenantType() {
        return tenantType;
    }

    public void setTenantType(Role.TENANT_TYPE tenantType) {
        this.tenantType = tenantType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The getIsX/setIsX pair makes the bean property "isAdministrator", the same name as the Role
     * field; the other flags follow this pattern.
     */
    public Boolean getIsAdministrator() {
        return isAdministrator;
    }

    public void setIsAdministrator(Boolean isAdministrator) {
        this.isAdministrator = isAdministrator;
    }

    public Boolean getIsActiveDirectConnect() {
        return isActiveDirectConnect;
    }

    public void setIsActiveDirectConnect(Boolean isActiveDirectConnect) {
        this.isActiveDirectConnect = isActiveDirectConnect;
    }

    public String getTenantUuid() {
        return tenantUuid;
    }

    public void setTenantUuid(String tenantUuid) {
        this.tenantUuid = tenantUuid;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public Boolean getIsDisabledByUnsupportedLicense() {
        return isDisabledByUnsupportedLicense;
    }

    public void setIsDisabledByUnsupportedLicense(Boolean isDisabledByUnsupportedLicense) {
        this.isDisabledByUnsupportedLicense = isDisabledByUnsupportedLicense;
    }

    /**
     * Prints for example "Admins (MASTER, Root, users: 3)"; unset fields show as "null".
     */
    @Override
    public String toString() {
        return name + " (" + tenantType + ", " + tenantName + ", users: " + numberUsers + ")";
    }
}
