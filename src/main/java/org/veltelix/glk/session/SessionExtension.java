/*
 * Hook for adding classes to the mapping and rewriting configuration properties; addExtension
 * applies the classes first, then the overrides.
 */
package org.veltelix.glk.session;

import java.util.Set;

import org.hibernate.cfg.Configuration;

public interface SessionExtension {
    /**
     * May return null to mean that no classes are added.
     */
    public Set<Class<?>> getAdditionalMappedClasses();
    public void overrideConfiguration(Configuration config);
}
