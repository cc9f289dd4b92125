/*
 * Supplies the annotation-based starting configuration: it loads the optional XML resource first,
 * then registers the model's annotated classes on top of it.
 */
package org.veltelix.glk.session;

import org.hibernate.cfg.AnnotationConfiguration;
import org.hibernate.cfg.Configuration;

public class AnnotationSessionService extends AbstractSessionService {
    public AnnotationSessionService(String configFile) {
        this();
        this.configFile = configFile;
    }

    public AnnotationSessionService() {
    }

    @Override
    protected Configuration buildDefaultConfiguration() {

        AnnotationConfiguration config = new AnnotationConfiguration();

        // The no-argument constructor leaves this null, so only the mapped classes and library
        // defaults apply.
        if (configFile != null)
            config.configure(configFile);

        declareMappedClasses(config);

        return config;
    }
}
