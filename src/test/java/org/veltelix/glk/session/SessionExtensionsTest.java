/*
 * Builds GLK sessions with a caching extension and with a pooling extension and inspects the
 * session factory behind each.
 */
package org.veltelix.glk.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.hibernate.Session;
import org.hibernate.engine.SessionFactoryImplementor;
import org.junit.Rule;
import org.junit.Test;
import org.veltelix.commonx.auth.tigr.DefaultProjectDbAuthorizer;
import org.veltelix.glk.GLKSessionBuilder;
import org.veltelix.glk.GlkTestData;
import org.veltelix.glk.elvira.ExtentTypeName;
import org.veltelix.glk.helpers.HibernateGLKHelper;

public class SessionExtensionsTest {

	@Rule
	public GlkTestData tmp = new GlkTestData();

	/**
	 * The anonymous subclass's initializer adds the extension before build runs; the session is
	 * used once and closed, and the caller must close the returned factory.
	 */
	private static SessionFactoryImplementor openFactory(final SessionExtension extension) {
		Session session = new GLKSessionBuilder(new DefaultProjectDbAuthorizer.Builder("giv").build()) {
			{
				getSessionService().addExtension(extension);
			}
		}.build();
		// A SEGMENT lookup proves the factory can query the schema.
		assertEquals("SEGMENT", new HibernateGLKHelper(session).getExtentType(ExtentTypeName.SEGMENT).getName());
		session.close();
		return (SessionFactoryImplementor) session.getSessionFactory();
	}

	/** Sessions build with the OSCache second-level and query cache, and with a c3p0 pool. */
	@Test
	public void sessionsBuildWithCachingAndWithPooling() {
		SessionFactoryImplementor caching = openFactory(new CachingSessionExtension());
		assertTrue(caching.getSettings().isQueryCacheEnabled());
		caching.close();
		SessionFactoryImplementor pooled = openFactory(new PooledSessionExtension(2, 300));
		// The provider is matched by simple class name only.
		assertEquals("C3P0ConnectionProvider", pooled.getConnectionProvider().getClass().getSimpleName());
		pooled.close();
	}
}
