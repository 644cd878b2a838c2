/*
 * Builds and runs the role queries behind a role listing and a user filter. createQuery assembles
 * one HQL string from fixed select and from templates, then adds optional WHERE, search, GROUP BY,
 * HAVING and ORDER BY pieces, collecting named parameters in a map that it binds at the end.
 * countRoles runs the id-only form and counts the rows, while getRoles runs the full form with
 * paging and maps rows onto RoleBasicDto by alias. getRolesForUserFilter uses a Criteria
 * projection instead. Every query uses the current Hibernate session, so callers must run with one
 * bound.
 */
package com.company.product.services.security.role.mining;

import com.company.product.services.authentication.user.model.User;
import com.company.product.services.core.dao.FilterUtils;
import com.company.product.services.security.role.core.model.Role;
import com.company.product.services.security.role.core.model.RoleFilter;
import com.company.product.services.security.role.mining.call.GetRoleListRequest;
import com.company.product.services.security.role.mining.dto.RoleBasicDto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.sql.JoinType;
import org.hibernate.transform.Transformers;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class RoleDataMiningDao {

    /**
     * The count form selects only distinct role ids. With the GROUP BY added later, each row is
     * one role, and the HAVING user-count filters still apply.
     */
    private static final String HQL_QUERY_COUNT_TEMPLATE = "SELECT DISTINCT role.id ";

    /**
     * Each alias must match a RoleBasicDto property, because getRoles maps rows by alias.
     * numberUsers is the aggregate that makes the GROUP BY in createQuery necessary.
     */
    private static final String HQL_QUERY_SELECT_TEMPLATE =
            "SELECT DISTINCT role.id as id," + " role.name as name,"
            + " count(user.id) as numberUsers," + " tenant.name as tenantName ,"
            + " role.tenantType as tenantType,"
            + " role.type as type,"
            + " role.isAdministrator as isAdministrator,"
            + " role.isActiveDirectConnect as isActiveDirectConnect,"
            + " tenant.uuid as tenantUuid,"
            + " tenant.id as tenantId," +
            " role.isDisabledByUnsupportedLicense as isDisabledByUnsupportedLicense ";

    /**
     * The user join carries its own ON condition rather than a WHERE clause. Deleted users and
     * users of type HTTP_PROXY are therefore left out of count(user.id), while roles with no
     * remaining users still appear with a count of zero.
     */
    private static final String FROM_TEMPLATE = "FROM Role as role LEFT OUTER JOIN role.tenant as tenant "
            + "LEFT OUTER JOIN role.users as user " + "ON (user.state <> :userDeletedState AND user.type <> :userHiddenType)";

    private static final String DEFAULT_SORT = "name";

    @Autowired
    protected SessionFactory sessionFactory;

    /**
     * Uses forSelect false, so there is no ORDER BY and no paging. Every matching id is loaded and
     * counted in memory.
     */
    public int countRoles(GetRoleListRequest request) {
        Map<String, Object> params = new HashMap<>();
        Query query = createQuery(request, false, params);
        return query.list().size();
    }

    /**
     * A null tenantUuid returns every role. Otherwise a role is kept if its tenant has that uuid
     * or its tenantType is ALL. The left outer join keeps roles without a tenant, whose tenantName
     * is then null.
     */
    public List<RoleBasicDto> getRolesForUserFilter(String tenantUuid) {
        Criteria criteria = sessionFactory.getCurrentSession().createCriteria(Role.class)
                .createAlias("tenant", "tenant", JoinType.LEFT_OUTER_JOIN);

        if (tenantUuid != null) {
            criteria.add(
                    Restrictions.or(Restrictions.eq("tenant.uuid", tenantUuid),
                            Restrictions.eq("tenantType", Role.TENANT_TYPE.ALL)));
        }

        criteria.setProjection(Projections.projectionList()
                        .add(Projections.property("id"), "id")
                        .add(Projections.property("name"), "name")
                        .add(Projections.property("tenantType"), "tenantType")
                        .add(Projections.property("tenant.name"), "tenantName"))
                .setResultTransformer(Transformers.aliasToBean(RoleBasicDto.class))
                .setReadOnly(true);

        return criteria.list();
    }

    public List<RoleBasicDto> getRoles(GetRoleListRequest request) {
        Map<String, Object> params = new HashMap<>();
        Query query = createQuery(request, true, params);

        // start is the offset and count the page size, applied after the query's sort; for example
        // start 20 and count 10 return rows 21 to 30.
        query.setResultTransformer(Transformers.aliasToBean(RoleBasicDto.class))
        .setMaxResults(request.getCount())
        .setFirstResult(request.getStart());
        return query.list();
    }

    /**
     * Fills params as a side effect and binds every key in it, so each key must appear in the HQL
     * text. Each optional filter adds its clause and its parameter together.
     */
    private Query createQuery(GetRoleListRequest request, boolean forSelect, Map<String, Object> params) {
        StringBuilder queryBuilder = new StringBuilder(forSelect ? HQL_QUERY_SELECT_TEMPLATE : HQL_QUERY_COUNT_TEMPLATE);
        queryBuilder.append(FROM_TEMPLATE);

        List<String> whereClauses = new ArrayList<>();

        // default parameter
        params.put("userDeletedState", User.STATE.DELETED);
        // Both join parameters are put in unconditionally because FROM_TEMPLATE always references
        // them.
        params.put("userHiddenType", User.TYPE.HTTP_PROXY);

        // role_name
        if(!Objects.isNull(request.getRoleName())){
            whereClauses.add("(lower(role.name) LIKE :roleName)");
            // Matching is a case-insensitive substring test: a roleName of "Adm" becomes "%adm%"
            // and is compared with lower(role.name).
            params.put("roleName", "%" + request.getRoleName().toLowerCase() + "%");
        }

        // tenants
        if (!CollectionUtils.isEmpty(request.getTids())) {
            // A non-empty tids list takes precedence over a single tid. A role passes when it has
            // no tenant or its tenant uuid is in the list, and its tenantType must also be among
            // the types derived from that same list.
            whereClauses.add("(tenant.id is null OR tenant.id IN (SELECT tenant.id FROM role.tenant as tenant WHERE tenant.uuid IN (:tenantUuids))) ");
            params.put("tenantUuids", request.getTids());

            // Example: tids ["0", "abc"] yields [MASTER, NORMAL], so roles of type ALL are
            // excluded unless "-1" is also present.
            List<Role.TENANT_TYPE> tenantTypes = convertToTenantType(request.getTids());
            whereClauses.add("(role.tenantType IN (:tenantTypes))");
            params.put("tenantTypes", tenantTypes);

        } else if (!Objects.isNull(request.getTid())) {
            // With a single tid, tenantless roles and that tenant's roles pass, but MASTER roles
            // are always excluded.
            whereClauses.add("(tenant.id is null OR tenant.id IN (SELECT tenant.id FROM role.tenant as tenant WHERE tenant.uuid = (:tenantUuid))) ");
            params.put("tenantUuid", request.getTid());

            whereClauses.add("(role.tenantType <> :tenantType)");
            params.put("tenantType", Role.TENANT_TYPE.MASTER);
        }

        // append where clauses
        if(CollectionUtils.isNotEmpty(whereClauses)) {
            queryBuilder.append(" WHERE ");
            queryBuilder.append(StringUtils.joinWith(" AND ", whereClauses.toArray()));
        }

        if (!Objects.isNull(request.getName())) {
            // the search alternatives are grouped so they do not bypass the clauses above
            queryBuilder.append(CollectionUtils.isNotEmpty(whereClauses) ? " AND (" : " WHERE (");
            queryBuilder.append("(lower(role.name) LIKE :name)");
            params.put("name", "%" + request.getName().toLowerCase() + "%");

            if (!Objects.isNull(request.getTenantType())) {
                // The tenant type and tenant name alternatives are only added when a name is
                // given; without a name they are ignored.
                queryBuilder.append(" OR (role.tenantType = :searchTenantType)");
                params.put("searchTenantType", request.getTenantType());
            }

            if (!Objects.isNull(request.getTenantName())) {
                queryBuilder.append(" OR (lower(tenant.name) LIKE :tenantName)");
                params.put("tenantName", "%" + request.getTenantName().toLowerCase() + "%");
            }
            queryBuilder.append(")");
        }

        // group by
        queryBuilder.append(" GROUP BY role.id, tenant.name, tenant.uuid, tenant.id ");

        // number of users
        if(request.getNumberOfUsers() > -1) {
            queryBuilder.append(" HAVING (count(user.id) = :numberUser) ");
            params.put("numberUser", request.getNumberOfUsers());
        } else if (request.getNumberUserFrom() > -1 || request.getNumberUserTo() > -1) {
            List<String> havingClauses = new ArrayList<>(2);
            if(request.getNumberUserFrom() > -1){
                havingClauses.add(" (count(user.id) >= :numberUserFrom)");
                params.put("numberUserFrom", request.getNumberUserFrom());
            }
            if(request.getNumberUserTo() > -1) {
                havingClauses.add(" (count(user.id) <= :numberUserTo)");
                params.put("numberUserTo", request.getNumberUserTo());
            }
            queryBuilder.append(" HAVING ");
            queryBuilder.append(StringUtils.joinWith(" AND ", havingClauses.toArray()));
        }

        if(forSelect) {
            String requestedSort = request != null ? request.getSortColumnName() : null;
            // The requested column is resolved through FilterUtils against RoleFilter's sortable
            // map, with "name" as the default. Only the resolved value is appended to the HQL
            // text.
            String safeSortColumn = FilterUtils.validateAndResolveSortColumn(RoleFilter.getSortableMap(),
                    requestedSort, DEFAULT_SORT);
            queryBuilder.append(" ORDER BY ").append(safeSortColumn)
                    .append(request != null && request.isSortAsc() ? " ASC " : " DESC ");
        }

        Query query = sessionFactory.getCurrentSession().createQuery(queryBuilder.toString());
        query.setReadOnly(true).setCacheable(false);

        if(!params.isEmpty()) {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                // Collections are bound with setParameterList so that IN (:tenantUuids) and IN
                // (:tenantTypes) expand over every element. The tids branch is skipped when the
                // list is empty.
                if (value instanceof Collection) {
                    query.setParameterList(key, (Collection) value);
                } else {
                    query.setParameter(key, value);
                }
            }
        }

        return query;
    }

    /**
     * Maps each entry by exact string: "0" to MASTER, "-1" to ALL and anything else to NORMAL.
     * There is one entry per input, so duplicates are kept.
     */
    private List<Role.TENANT_TYPE> convertToTenantType(List<String> uuids) {
        List<Role.TENANT_TYPE> tenantTypes = new ArrayList<>();

        for(String uuid: uuids) {
            switch (uuid) {
                case "0" :
                    tenantTypes.add(Role.TENANT_TYPE.MASTER);
                    break;
                case "-1" :
                    tenantTypes.add(Role.TENANT_TYPE.ALL);
                    break;
                default:
                    tenantTypes.add(Role.TENANT_TYPE.NORMAL);
            }
        }
        return tenantTypes;
    }
}
