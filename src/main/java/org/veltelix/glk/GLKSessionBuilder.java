package org.veltelix.glk;

import org.hibernate.CacheMode;
import org.hibernate.Session;
import org.veltelix.commonx.auth.tigr.ProjectDbAuthorizer;
import org.veltelix.glk.session.AnnotationSessionService;
import org.veltelix.glk.session.JDBCSessionExtension;
import org.veltelix.glk.session.SessionService;
import org.veltelix.glk.session.SybaseDatabaseConfig;
import org.veltelix.glk.session.UnpooledSessionExtension;

/**
 * A GLKSessionBuilder is responsible for building Hibernate Sessions for a specific GLK database.
 */
public abstract class GLKSessionBuilder
{
    private final SessionService sessionService = new AnnotationSessionService("hibernate.cfg.base.xml");
    
    /**
     * Constructor should specify which GLK to use.
     */
    public GLKSessionBuilder(ProjectDbAuthorizer auth)
    {
        // Each builder registers its own shutdown hook, which closes its session factory when the
        // JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread()
        {
            @Override
            public void run()
            {
                //Shutdown the hibernate session factory 
                GLKSessionBuilder.this.sessionService.getSessionFactory().close();
            }
        });
        this.sessionService.setDatabaseConfig(new SybaseDatabaseConfig(auth.getServer(), auth.getProject()));
        this.sessionService.setAuthentication(auth.getUsername(), new String(auth.getPassword()));
        this.sessionService.addExtension(new UnpooledSessionExtension());
        this.sessionService.addExtension(new JDBCSessionExtension());
        //FIXME: Do we have a production-level solution for this?
        this.sessionService.getConfiguration().setProperty("hibernate.connection.IS_CLOSED_TEST", "SELECT 1");
    }
    
    protected SessionService getSessionService()
    {
        return this.sessionService;
    }
    /**
     * Returns this so that calls can be chained before build.
     */
    public GLKSessionBuilder echoSQL(boolean echo)
    {
        this.sessionService.useSQLEcho(echo);
        return this;
    }
    /**
     * Every call opens a new session, and the caller owns it and must close it. CacheMode.IGNORE
     * means the session neither reads from nor writes to the second-level cache.
     */
    public Session build()
    {
        Session session = this.sessionService.getSessionFactory().openSession();
        /*
         * Set the new session to ignore the cache.
         */
        session.setCacheMode(CacheMode.IGNORE);
        return session;
    }
}
