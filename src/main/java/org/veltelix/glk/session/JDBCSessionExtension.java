/*
 * Extension that points Hibernate at its plain JDBC transaction factory, writing the class name
 * straight into the Properties object returned by getProperties.
 */
package org.veltelix.glk.session;

import java.util.Properties;
import java.util.Set;

import org.hibernate.cfg.Configuration;
import org.hibernate.transaction.JDBCTransactionFactory;

public class JDBCSessionExtension implements SessionExtension {
    @Override
    public Set<Class<?>> getAdditionalMappedClasses() {
        // Null means no extra classes; addExtension then skips registration.
        return null;
    }

    @Override
    public void overrideConfiguration(Configuration config) {
        Properties props = config.getProperties();
        props.setProperty("hibernate.transaction.factory_class", JDBCTransactionFactory.class.getName());
    }
}
