/*
 * Extension that switches off both the query cache and the second-level cache; added after the
 * caching extension, it overrides the query-cache setting.
 */
package org.veltelix.glk.session;

import java.util.Set;

import org.hibernate.cfg.Configuration;

public class UncachedSessionExtension implements SessionExtension {
    @Override
    public Set<Class<?>> getAdditionalMappedClasses() {
        return null;
    }

    @Override
    public void overrideConfiguration(Configuration config) {
        config.setProperty("hibernate.cache.use_query_cache", "false");
        config.setProperty("hibernate.cache.use_second_level_cache", "false");
    }
}
