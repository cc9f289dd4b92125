/*
 * Supplies the Hibernate session setup with the Elvira Extent subclasses to map, and leaves the
 * configuration unchanged.
 */
package org.veltelix.glk.elvira;

import java.util.HashSet;
import java.util.Set;

import org.hibernate.cfg.Configuration;
import org.veltelix.glk.session.SessionExtension;

/**
 * <code>ElviraSessionExtension</code>
 * implementation of {@link SessionExtension}
 * that adds the Elvira Extent from the glk.elvira
 * package.
 *
 */
public class ElviraSessionExtension implements SessionExtension {

	/**
	 * Returns a new set on each call holding eleven entity classes; a new Extent subtype in this
	 * package must be added here to be included.
	 */
	@Override
	public Set<Class<?>> getAdditionalMappedClasses() {
		Set<Class<?>> classes = new HashSet<Class<?>>();
		
		classes.add(AmpliconExtent.class);
		classes.add(BacExtent.class);
		classes.add(CollectionExtent.class);
		classes.add(GenbankReferenceExtent.class);
		classes.add(GenomeExtent.class);
		classes.add(InsertExtent.class);
		classes.add(LotExtent.class);
		classes.add(SampleExtent.class);
		classes.add(SegmentExtent.class);
		classes.add(TransposonExtent.class);
		classes.add(LibraryGroupExtent.class);
		return classes;
	}

	@Override
	public void overrideConfiguration(Configuration config) {
		//no-op
	}

}
