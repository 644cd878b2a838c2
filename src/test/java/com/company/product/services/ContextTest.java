/*
 * Base for database tests: the static context is built once and shared by every subclass, and each
 * test works in the current Hibernate session of that context.
 */
package com.company.product.services;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/** Runs each test in a transaction of the one Spring context, rolled back afterwards. */
public abstract class ContextTest {

    protected static final AnnotationConfigApplicationContext CONTEXT =
            new AnnotationConfigApplicationContext(SecurityConfiguration.class);

    protected Session session;

    @BeforeEach
    void begin() {
        session = CONTEXT.getBean(SessionFactory.class).getCurrentSession();
        session.beginTransaction();
    }

    @AfterEach
    void rollback() {
        // Rolling back discards every row the test saved, so tests don't see each other's data.
        session.getTransaction().rollback();
    }

    protected <T> T bean(Class<T> type) {
        return CONTEXT.getBean(type);
    }

    protected <T> T save(T entity) {
        // Hibernate assigns the generated id here; the row is never committed.
        session.save(entity);
        return entity;
    }
}
