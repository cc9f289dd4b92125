/*
 * Extension that strips the six c3p0 settings that PooledSessionExtension writes, so Hibernate
 * stops using that pool. It then sets the built-in connection pool size to zero. Adding it after
 * the pooled extension undoes that extension's effect.
 */
package org.veltelix.glk.session;

import java.util.Set;

import org.hibernate.cfg.Configuration;

public class UnpooledSessionExtension implements SessionExtension {
    @Override
    public Set<Class<?>> getAdditionalMappedClasses() {
        return null;
    }

    @Override
    public void overrideConfiguration(Configuration config) {
        // Remove any declared pooling configuration.
        config.getProperties().remove("hibernate.c3p0.min_size");
        config.getProperties().remove("hibernate.c3p0.acquire_increment");
        config.getProperties().remove("hibernate.c3p0.max_statements");
        config.getProperties().remove("hibernate.c3p0.timeout");
        config.getProperties().remove("hibernate.c3p0.idle_test_period");
        config.getProperties().remove("hibernate.c3p0.max_size");
        // Runs after the removals, so this is the only pool setting that remains.
        config.setProperty("hibernate.connection.pool_size", String.valueOf(0));
    }
}
