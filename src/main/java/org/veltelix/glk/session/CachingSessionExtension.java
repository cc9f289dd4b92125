/*
 * Extension that names a cache provider and turns the query cache on, adding no classes;
 * addExtension skips the null class set.
 */
package org.veltelix.glk.session;

import java.util.Set;

import org.hibernate.cfg.Configuration;

public class CachingSessionExtension implements SessionExtension {
    @Override
    public Set<Class<?>> getAdditionalMappedClasses() {
        return null;
    }

    @Override
    public void overrideConfiguration(Configuration config) {
        config.setProperty("hibernate.cache.provider_class", "org.hibernate.cache.OSCacheProvider");
        config.setProperty("hibernate.cache.use_query_cache", "true");
    }
}
