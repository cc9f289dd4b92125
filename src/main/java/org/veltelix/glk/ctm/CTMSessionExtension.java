/*
 * Session extension that adds the reference, history, status, user, access, attribute and task
 * entity classes to the mapped classes and leaves the Hibernate configuration as it is.
 */
package org.veltelix.glk.ctm;

import java.util.HashSet;
import java.util.Set;

import org.hibernate.cfg.Configuration;
import org.veltelix.glk.session.SessionExtension;

public class CTMSessionExtension implements SessionExtension{

	@Override
	public Set<Class<?>> getAdditionalMappedClasses() {
		// A new set is built on each call, so a caller can change the returned set without
		// affecting later calls.
		Set<Class<?>> classes = new HashSet<Class<?>>();
        classes.add(Reference.class);
        classes.add(ReferenceHistory.class);
        classes.add(ReferenceStatus.class);

        classes.add(User.class);
        classes.add(Access.class);

        classes.add(AbstractAttributeType.class);
        classes.add(ReferenceAttribute.class);
        classes.add(ReferenceAttributeType.class);
        classes.add(TaskAttributeType.class);
        classes.add(TaskAttribute.class);
        classes.add(TaskStatus.class);
        classes.add(TaskType.class);
        classes.add(Task.class);
        classes.add(TaskHistory.class);


        
        return classes;
	}

	/**
	 * Empty body, so the Hibernate configuration passes through unchanged.
	 */
	@Override
	public void overrideConfiguration(Configuration config) {
	}

}
