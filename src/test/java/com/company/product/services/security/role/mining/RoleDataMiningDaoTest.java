/*
 * Checks RoleDataMiningDao's role queries for counting, paging, sorting, tenant selection, name
 * search and user-count filters. Before each test two tenants, four roles and four users are saved
 * and flushed. The roles are a master role and an ALL role without a tenant, plus one normal role
 * per tenant, and the users are linked to roles in different states and types. Each test runs a
 * GetRoleListRequest through countRoles or getRoles and compares role names in the returned order,
 * reduced by names().
 */
package com.company.product.services.security.role.mining;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.company.product.services.ContextTest;
import com.company.product.services.authentication.user.model.User;
import com.company.product.services.security.role.core.model.Role;
import com.company.product.services.security.role.mining.call.GetRoleListRequest;
import com.company.product.services.security.role.mining.dto.RoleBasicDto;
import com.company.product.services.tenant.core.model.Tenant;

class RoleDataMiningDaoTest extends ContextTest {

    private RoleDataMiningDao dao;

    @BeforeEach
    void store() {
        dao = bean(RoleDataMiningDao.class);
        Tenant acme = tenant("t-acme", "Acme");
        Tenant globex = tenant("t-globex", "Globex");
        Role master = role("Master admins", null, Role.TENANT_TYPE.MASTER);
        Role acmeOps = role("Acme ops", acme, Role.TENANT_TYPE.NORMAL);
        role("Globex ops", globex, Role.TENANT_TYPE.NORMAL);
        role("Shared", null, Role.TENANT_TYPE.ALL);
        // Acme ops is linked to four users, but getRoles reports 2 for it, so neither the deleted
        // user nor the HTTP_PROXY user is counted; Master admins gets one user and the other two
        // roles none.
        user(User.STATE.ACTIVE, User.TYPE.LOCAL, master, acmeOps);
        user(User.STATE.ACTIVE, User.TYPE.LOCAL, acmeOps);
        user(User.STATE.DELETED, User.TYPE.LOCAL, acmeOps);
        user(User.STATE.ACTIVE, User.TYPE.HTTP_PROXY, acmeOps);
        // Flushing writes the saved entities before the DAO queries run, so the queries see them.
        session.flush();
    }

    @Test
    void countRolesCountsEveryMatchingRole() {
        // No filter counts all four roles; "OPS" matches "Acme ops" and "Globex ops", so the role
        // name filter ignores case and matches part of the name.
        assertEquals(4, dao.countRoles(new GetRoleListRequest()));
        assertEquals(2, dao.countRoles(new GetRoleListRequest().setRoleName("OPS")));
    }

    @Test
    void getRolesCountsOnlyActiveUsersAndPages() {
        // Sorting by user count in descending order puts Acme ops, with 2 users, first.
        List<RoleBasicDto> roles = dao.getRoles(new GetRoleListRequest().setSortColumnName("numberUsers").setSortAsc(false));
        assertEquals("Acme ops", roles.get(0).getName());
        assertEquals(2L, roles.get(0).getNumberUsers());
        assertEquals("Acme", roles.get(0).getTenantName());
        assertEquals("t-acme", roles.get(0).getTenantUuid());
        // Without a sort the roles come by name (Acme ops, Globex ops, Master admins, Shared);
        // start 1 skips one and count 2 takes the next two.
        assertEquals(List.of("Globex ops", "Master admins"),
                names(dao.getRoles(new GetRoleListRequest().setStart(1).setCount(2))));
    }

    @Test
    void getRolesForUserFilterKeepsTenantAndAllRoles() {
        // For tenant t-globex only that tenant's role and the ALL role remain, neither Acme's role
        // nor the master role; null keeps all four.
        assertEquals(List.of("Globex ops", "Shared"), names(dao.getRolesForUserFilter("t-globex")));
        assertEquals(4, dao.getRolesForUserFilter(null).size());
    }

    @Test
    void tidsSelectTenantsAndTenantTypes() {
        // A tenant uuid in tids selects that tenant's roles; adding "0" also brings in the master
        // role, and "-1" alone yields only the ALL role.
        assertEquals(List.of("Acme ops"), names(dao.getRoles(new GetRoleListRequest().setTids(List.of("t-acme")))));
        assertEquals(List.of("Acme ops", "Master admins"),
                names(dao.getRoles(new GetRoleListRequest().setTids(List.of("0", "t-acme")))));
        assertEquals(List.of("Shared"), names(dao.getRoles(new GetRoleListRequest().setTids(List.of("-1")))));
    }

    @Test
    void singleTidKeepsTenantlessRolesButNeverMaster() {
        // A single tid keeps its own role and the tenantless ALL role but drops Master admins.
        assertEquals(List.of("Globex ops", "Shared"), names(dao.getRoles(new GetRoleListRequest().setTid("t-globex"))));
    }

    @Test
    void nameSearchWithTenantAlternativesStaysInsideTheFilters() {
        // "shar" matches only Shared; the next cases show tenant name and tenant type acting as
        // alternatives to the name match, "glob" adding Globex ops and MASTER adding Master
        // admins.
        assertEquals(List.of("Shared"), names(dao.getRoles(new GetRoleListRequest().setName("shar"))));
        assertEquals(List.of("Globex ops", "Shared"),
                names(dao.getRoles(new GetRoleListRequest().setName("shar").setTenantName("glob"))));
        assertEquals(List.of("Master admins", "Shared"),
                names(dao.getRoles(new GetRoleListRequest().setName("shar").setTenantType(Role.TENANT_TYPE.MASTER))));
        // The alternatives stay inside the other filters: with tid t-globex the master role is
        // dropped although its type matches, and with tids "-1" Globex ops is dropped although its
        // tenant name matches.
        assertEquals(List.of("Shared"), names(dao.getRoles(
                new GetRoleListRequest().setTid("t-globex").setName("shar").setTenantType(Role.TENANT_TYPE.MASTER))));
        assertEquals(List.of("Shared"), names(dao.getRoles(new GetRoleListRequest().setTenantName("glob").setName("shar")
                .setTids(List.of("-1")))));
    }

    @Test
    void userCountFiltersUseHaving() {
        // User counts are Acme ops 2, Master admins 1, Globex ops 0 and Shared 0, so exactly 1
        // keeps Master admins, at least 1 keeps Acme ops and Master admins, at most 1 keeps the
        // roles with 0 or 1 user, and 1 to 1 counts one role.
        assertEquals(List.of("Master admins"), names(dao.getRoles(new GetRoleListRequest().setNumberOfUsers(1))));
        assertEquals(List.of("Acme ops", "Master admins"), names(dao.getRoles(new GetRoleListRequest().setNumberUserFrom(1))));
        assertEquals(List.of("Globex ops", "Master admins", "Shared"),
                names(dao.getRoles(new GetRoleListRequest().setNumberUserTo(1))));
        assertEquals(1, dao.countRoles(new GetRoleListRequest().setNumberUserFrom(1).setNumberUserTo(1)));
    }

    @Test
    void unknownSortColumnFallsBackToName() {
        // The sort column text is not a known column, so the roles are ordered by name, here
        // descending.
        assertEquals(List.of("Shared", "Master admins", "Globex ops", "Acme ops"),
                names(dao.getRoles(new GetRoleListRequest().setSortColumnName("role.id; drop table role").setSortAsc(false))));
    }

    private static List<String> names(List<RoleBasicDto> roles) {
        return roles.stream().map(RoleBasicDto::getName).collect(Collectors.toList());
    }

    private Tenant tenant(String uuid, String name) {
        Tenant tenant = new Tenant();
        tenant.setUuid(uuid);
        tenant.setName(name);
        return save(tenant);
    }

    /**
     * The tenant may be null, as for the master and ALL roles.
     */
    private Role role(String name, Tenant tenant, Role.TENANT_TYPE type) {
        Role role = new Role();
        role.setName(name);
        role.setTenant(tenant);
        role.setTenantType(type);
        return save(role);
    }

    /**
     * The given roles are added to the new user's role collection before saving, linking the user
     * to each of them.
     */
    private void user(User.STATE state, User.TYPE type, Role... roles) {
        User user = new User();
        user.setState(state);
        user.setType(type);
        user.getRoles().addAll(List.of(roles));
        save(user);
    }
}
