/*
 * Session extension that adds StatusType and Status to the set of Hibernate-mapped classes and
 * leaves the Hibernate Configuration untouched.
 */
package org.veltelix.glk.status;

import java.util.HashSet;
import java.util.Set;

import org.hibernate.cfg.Configuration;
import org.veltelix.glk.session.SessionExtension;

public class GlkStatusExtension implements SessionExtension {

	@Override
	public Set<Class<?>> getAdditionalMappedClasses() {
		Set<Class<?>> classes = new HashSet<Class<?>>();
		
		classes.add(StatusType.class);
		classes.add(Status.class);
		
		return classes;
	}

	@Override
	public void overrideConfiguration(Configuration config) {

	}

}
