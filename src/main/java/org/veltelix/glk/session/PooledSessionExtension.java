/*
 * Extension that sets c3p0 pool limits from a maximum size and an idle timeout given in seconds.
 * The pool starts at one connection, grows by one at a time and uses no statement cache.
 */
package org.veltelix.glk.session;

import java.util.Set;

import org.hibernate.cfg.Configuration;

public class PooledSessionExtension implements SessionExtension {
    private final int poolSize;
    private final int timeoutSeconds;

    public PooledSessionExtension(int poolSize, int timeoutSeconds) {
        this.poolSize = poolSize;
        this.timeoutSeconds = timeoutSeconds;
    }

    @Override
    public Set<Class<?>> getAdditionalMappedClasses() {
        return null;
    }

    @Override
    public void overrideConfiguration(Configuration config) {
        config.setProperty("hibernate.c3p0.min_size", String.valueOf(1));
        config.setProperty("hibernate.c3p0.acquire_increment", String.valueOf(1));
        config.setProperty("hibernate.c3p0.max_statements", String.valueOf(0));
        // Uses integer division, so idle connections are tested at a quarter of the timeout: 300
        // gives 75 seconds, while any timeout under 4 gives 0.
        config.setProperty("hibernate.c3p0.idle_test_period", String.valueOf(timeoutSeconds / 4));
        config.setProperty("hibernate.c3p0.timeout", String.valueOf(timeoutSeconds));
        // poolSize is stored as given; no bounds are checked here.
        config.setProperty("hibernate.c3p0.max_size", String.valueOf(poolSize));
    }
}
