/*
 * Carries the filters, sort and page of one role listing query; every setter returns this, so a
 * request is built as one chain. For example, new GetRoleListRequest().setStart(20).setCount(10)
 * asks for ten rows after the first twenty. Fields left unset keep their defaults: no name or
 * tenant filters, user-count filters at -1, ascending order and no page limit.
 */
package com.company.product.services.security.role.mining.call;

import java.util.List;

import com.company.product.services.security.role.core.model.Role;

/** A page of the role listing with its filters; a user-count filter of -1 is not set. */
public class GetRoleListRequest {

    private String roleName;
    /**
     * Null unless set, as are tid and the name filters.
     */
    private List<String> tids;
    private String tid;
    private String name;
    private Role.TENANT_TYPE tenantType;
    private String tenantName;
    /**
     * 0 is a real filter value here, distinct from the -1 marker.
     */
    private long numberOfUsers = -1;
    /**
     * Each bound keeps its own -1 default until it is set.
     */
    private long numberUserFrom = -1;
    private long numberUserTo = -1;
    private String sortColumnName;
    /**
     * True by default, so the listing is ascending unless this is set to false.
     */
    private boolean sortAsc = true;
    /**
     * Offset of the first row, 0 by default.
     */
    private int start;
    /**
     * Integer.MAX_VALUE by default, so every row from start is asked for.
     */
    private int count = Integer.MAX_VALUE;

    public String getRoleName() {
        return roleName;
    }

    public GetRoleListRequest setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public List<String> getTids() {
        return tids;
    }

    public GetRoleListRequest setTids(List<String> tids) {
        this.tids = tids;
        return this;
    }

    public String getTid() {
        return tid;
    }

    public GetRoleListRequest setTid(String tid) {
        this.tid = tid;
        return this;
    }

    public String getName() {
        return name;
    }

    public GetRoleListRequest setName(String name) {
        this.name = name;
        return this;
    }

    public Role.TENANT_TYPE getTenantType() {
        return tenantType;
    }

    public GetRoleListRequest setTenantType(Role.TENANT_TYPE tenantType) {
        this.tenantType = tenantType;
        return this;
    }

    public String getTenantName() {
        return tenantName;
    }

    public GetRoleListRequest setTenantName(String tenantName) {
        this.tenantName = tenantName;
        return this;
    }

    public long getNumberOfUsers() {
        return numberOfUsers;
    }

    public GetRoleListRequest setNumberOfUsers(long numberOfUsers) {
        this.numberOfUsers = numberOfUsers;
        return this;
    }

    public long getNumberUserFrom() {
        return numberUserFrom;
    }

    public GetRoleListRequest setNumberUserFrom(long numberUserFrom) {
        this.numberUserFrom = numberUserFrom;
        return this;
    }

    public long getNumberUserTo() {
        return numberUserTo;
    }

    public GetRoleListRequest setNumberUserTo(long numberUserTo) {
        this.numberUserTo = numberUserTo;
        return this;
    }

    public String getSortColumnName() {
        return sortColumnName;
    }

    public GetRoleListRequest setSortColumnName(String sortColumnName) {
        this.sortColumnName = sortColumnName;
        return this;
    }

    public boolean isSortAsc() {
        return sortAsc;
    }

    public GetRoleListRequest setSortAsc(boolean sortAsc) {
        this.sortAsc = sortAsc;
        return this;
    }

    public int getStart() {
        return start;
    }

    public GetRoleListRequest setStart(int start) {
        this.start = start;
        return this;
    }

    public int getCount() {
        return count;
    }

    public GetRoleListRequest setCount(int count) {
        this.count = count;
        return this;
    }
}
