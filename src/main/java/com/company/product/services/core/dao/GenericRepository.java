/*
 * Wraps the current Hibernate session for lookups, saves and reattachment; every method goes
 * through session(), so all of them run in the calling thread's session.
 */
package com.company.product.services.core.dao;

import java.io.Serializable;

import org.hibernate.Hibernate;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

import com.company.product.services.core.closure.ExecuteAndReturnClosure;

/** The generic repository over the current Hibernate session. */
@Repository
public class GenericRepository {

    @Autowired
    private SessionFactory sessionFactory;

    private Session session() {
        return sessionFactory.getCurrentSession();
    }

    public <T> T get(Class<T> type, Serializable id) {
        // A null id gives null without touching the session.
        return id == null ? null : session().get(type, id);
    }

    public <T> T save(T entity) {
        // Inserts a new entity or updates a detached one, and returns the same instance.
        session().saveOrUpdate(entity);
        return entity;
    }

    @SuppressWarnings("unchecked")
    public <T> T reattach(T entity) {
        // merge returns a managed copy, so callers must use the result rather than the argument.
        return session().contains(entity) ? entity : (T) session().merge(entity);
    }

    public <T> T getByUuid(Class<T> type, String uuid) {
        return getSingleByAttribute(type, null, "uuid", uuid);
    }

    /** The one entity whose attribute has the value, or null; the alias, where given, names the entity in the query. */
    public <T> T getSingleByAttribute(Class<T> type, String alias, String attribute, Object value) {
        // A null value returns null without running a query.
        if (value == null) {
            return null;
        }
        String name = alias == null ? "e" : alias;
        // For getByUuid on Role the query reads "FROM <class name> e WHERE e.uuid = :value"; the
        // value is bound as a parameter, and more than one match makes uniqueResult throw.
        return session().createQuery("FROM " + type.getName() + " " + name + " WHERE " + name + "." + attribute + " = :value", type)
                .setParameter("value", value).uniqueResult();
    }

    public Object readAndReturn(ExecuteAndReturnClosure closure) {
        return closure.execute();
    }

    public void initialize(Object proxy) {
        Hibernate.initialize(proxy);
    }
}
