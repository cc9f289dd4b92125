/*
 * Builds and caches one Hibernate configuration and the session factory made from it. The subclass
 * supplies the starting configuration on the first call to getConfiguration. Every setter and
 * addExtension changes that same configuration object and raises the rebuildFactory flag.
 * getSessionFactory then rebuilds the factory once on its next call and clears the flag, so
 * changes made after a factory exists take effect on the following call rather than being lost.
 */
package org.veltelix.glk.session;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.AnnotationConfiguration;
import org.hibernate.cfg.Configuration;
import org.veltelix.glk.Assembly;
import org.veltelix.glk.AssemblySequenceRead;
import org.veltelix.glk.AssemblySequenceReadId;
import org.veltelix.glk.Basecalls;
import org.veltelix.glk.CloningSystem;
import org.veltelix.glk.Experiment;
import org.veltelix.glk.Extent;
import org.veltelix.glk.ExtentAttribute;
import org.veltelix.glk.ExtentAttributeType;
import org.veltelix.glk.ExtentType;
import org.veltelix.glk.Feature;
import org.veltelix.glk.GlkSequence;
import org.veltelix.glk.Library;
import org.veltelix.glk.LibraryStat;
import org.veltelix.glk.LibraryStatGroup;
import org.veltelix.glk.LibraryStatType;
import org.veltelix.glk.Plate;
import org.veltelix.glk.SequenceRead;
import org.veltelix.glk.SequenceReadAttribute;
import org.veltelix.glk.SequenceReadAttributeType;
import org.veltelix.glk.SequenceReadType;
import org.veltelix.glk.TrimSequence;
import org.veltelix.glk.TrimSequenceAttribute;
import org.veltelix.glk.TrimSequenceAttributeType;
import org.veltelix.glk.Well;

public abstract class AbstractSessionService implements SessionService {
    /**
     * Path of a Hibernate XML configuration resource; subclasses set and read it when building the
     * default configuration.
     */
    protected String configFile;
    private Configuration hibernateConfig;
    private SessionFactory sessionFactory;

    /**
     * Set by every mutator; getSessionFactory rebuilds only when it is true and resets it
     * afterwards, so several setter calls in a row cost a single rebuild.
     */
    protected boolean rebuildFactory = false;

    /**
     * Creates the configuration on first use through setConfiguration, which also raises
     * rebuildFactory, and returns the same cached object on later calls.
     */
    @Override
    public Configuration getConfiguration() {

        if (hibernateConfig == null) {
            setConfiguration(buildDefaultConfiguration());
        }

        return hibernateConfig;
    }

    /**
     * Called at most once per cached configuration, from getConfiguration when none has been set
     * yet.
     */
    protected abstract Configuration buildDefaultConfiguration();

    /**
     * Registers the 25 annotated entity classes of the model; subclasses call it on the
     * configuration they build so every entity is mapped before a factory is made.
     */
    protected void declareMappedClasses(AnnotationConfiguration config) {
        config.addAnnotatedClass(GlkSequence.class);
        config.addAnnotatedClass(Feature.class);
        config.addAnnotatedClass(Basecalls.class);
        config.addAnnotatedClass(Extent.class);
        config.addAnnotatedClass(ExtentAttribute.class);
        config.addAnnotatedClass(ExtentType.class);
        config.addAnnotatedClass(ExtentAttributeType.class);
        config.addAnnotatedClass(SequenceRead.class);
        config.addAnnotatedClass(SequenceReadType.class);
        config.addAnnotatedClass(SequenceReadAttribute.class);
        config.addAnnotatedClass(SequenceReadAttributeType.class);
        config.addAnnotatedClass(Library.class);
        config.addAnnotatedClass(LibraryStatGroup.class);
        config.addAnnotatedClass(LibraryStat.class);
        config.addAnnotatedClass(LibraryStatType.class);
        config.addAnnotatedClass(Experiment.class);
        config.addAnnotatedClass(TrimSequence.class);
        config.addAnnotatedClass(TrimSequenceAttribute.class);
        config.addAnnotatedClass(TrimSequenceAttributeType.class);
        config.addAnnotatedClass(CloningSystem.class);
        config.addAnnotatedClass(Plate.class);
        config.addAnnotatedClass(Well.class);
        config.addAnnotatedClass(Assembly.class);
        config.addAnnotatedClass(AssemblySequenceRead.class);
        config.addAnnotatedClass(AssemblySequenceReadId.class);
    }

    /**
     * Replaces the cached configuration wholesale, so settings applied to the previous object
     * through the other setters are not carried over.
     */
    @Override
    public void setConfiguration(Configuration config) {
        hibernateConfig = config;
        rebuildFactory = true;
    }

    /**
     * Copies the driver class, dialect and connection URL from the given config into the
     * connection properties; the default schema it offers is not read here.
     */
    @Override
    public void setDatabaseConfig(DatabaseConfig dbConfig) {
        getConfiguration().setProperty("hibernate.connection.driver_class", dbConfig.getDriver());
        getConfiguration().setProperty("hibernate.dialect", dbConfig.getHibernateDialect());
        getConfiguration().setProperty("hibernate.connection.url", dbConfig.getConnectionString());
        rebuildFactory = true;
    }

    /**
     * The flag check comes before any call to getConfiguration, so a configuration created lazily
     * elsewhere is only built into a factory once something has raised the flag.
     */
    @Override
    public SessionFactory getSessionFactory() {

        if (rebuildFactory) {
            rebuildSessionFactory();
            rebuildFactory = false;
        }

        return sessionFactory;
    }

    /**
     * Builds a new factory immediately from the current configuration but leaves rebuildFactory
     * untouched, so a pending flag still causes one more rebuild on the next getSessionFactory
     * call.
     */
    @Override
    public void rebuildSessionFactory() {
        sessionFactory = getConfiguration().buildSessionFactory();
    }

    @Override
    public void setCatalog(String catalog) {
        getConfiguration().setProperty("hibernate.default_catalog", catalog);
        rebuildFactory = true;
    }

    @Override
    public void setAuthentication(String username, String password)
    {
        getConfiguration().setProperty("hibernate.connection.username", username);
        getConfiguration().setProperty("hibernate.connection.password", password);
        rebuildFactory = true;
    }

    /**
     * The flag switches only the statement echo; formatting is always set to true, which matters
     * only while echo is on.
     */
    @Override
    public void useSQLEcho(boolean flag) {
        getConfiguration().setProperty("hibernate.show_sql", String.valueOf(flag));
        getConfiguration().setProperty("hibernate.format_sql", "true");
        rebuildFactory = true;
    }

    /**
     * Adds the extension's extra classes, but only when the configuration is annotation based and
     * the set is non-null; property overrides then run afterwards and apply to any configuration
     * type.
     */
    @Override
    public void addExtension(SessionExtension sessionExtension) {

        Configuration config = getConfiguration();

        if (config instanceof AnnotationConfiguration && sessionExtension.getAdditionalMappedClasses() != null) {
            AnnotationConfiguration annotConfig = (AnnotationConfiguration)config;

            for (Class<?> clazz : sessionExtension.getAdditionalMappedClasses())
                annotConfig.addAnnotatedClass(clazz);
        }

        // Runs after the class registration and after any earlier setters, so extension properties
        // win; with several extensions, the last one added wins, for example Caching then Uncached
        // leaves the query cache disabled.
        sessionExtension.overrideConfiguration(config);
        rebuildFactory = true;
    }
}
