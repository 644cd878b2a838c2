/*
 * Reads the connection settings, lets system properties override them, and builds from them the
 * Hibernate SessionFactory that GenericRepository reaches through getCurrentSession. Entity
 * classes are found by a classpath scan for @Entity rather than listed, so a new entity under
 * com.company.product is mapped without touching this class.
 */
package com.company.product.services;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.persistence.Entity;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.core.type.filter.AnnotationTypeFilter;

/**
 * The Spring context of the services: scans com.company.product and builds the one Hibernate
 * SessionFactory from security.properties, each entry overridable by a system property.
 */
@org.springframework.context.annotation.Configuration
@ComponentScan("com.company.product")
public class SecurityConfiguration {

    /**
     * Loads security.properties from the classpath root on each call; a read failure becomes an
     * IllegalStateException.
     */
    public static Properties settings() {
        Properties properties = new Properties();
        try (InputStream in = SecurityConfiguration.class.getResourceAsStream("/security.properties")) {
            properties.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("security.properties can not be read", e);
        }
        // Only keys already in the file can be overridden: running with -Djdbc.url=X replaces that
        // entry, while a system property absent from the file is not added.
        for (String name : properties.stringPropertyNames()) {
            properties.setProperty(name, System.getProperty(name, properties.getProperty(name)));
        }
        return properties;
    }

    /**
     * Spring calls close on the factory when the context shuts down.
     */
    @Bean(destroyMethod = "close")
    public SessionFactory sessionFactory() throws ClassNotFoundException {
        Properties settings = settings();
        // The thread session context binds one session per thread, which getCurrentSession in
        // GenericRepository relies on; hbm2ddl update alters the schema toward the mapped entities
        // at startup.
        Configuration configuration = new Configuration()
                .setProperty("hibernate.connection.driver_class", "org.postgresql.Driver")
                .setProperty("hibernate.connection.url", settings.getProperty("jdbc.url"))
                .setProperty("hibernate.connection.username", settings.getProperty("jdbc.user"))
                .setProperty("hibernate.connection.password", settings.getProperty("jdbc.password"))
                .setProperty("hibernate.dialect", "org.hibernate.dialect.PostgreSQL10Dialect")
                .setProperty("hibernate.hbm2ddl.auto", "update")
                .setProperty("hibernate.current_session_context_class", "thread");
        // With the default filters off, only classes carrying @Entity are returned.
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
        scanner.addIncludeFilter(new AnnotationTypeFilter(Entity.class));
        for (BeanDefinition entity : scanner.findCandidateComponents("com.company.product")) {
            configuration.addAnnotatedClass(Class.forName(entity.getBeanClassName()));
        }
        return configuration.buildSessionFactory();
    }
}
