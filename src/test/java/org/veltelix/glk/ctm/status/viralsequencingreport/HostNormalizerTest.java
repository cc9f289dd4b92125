/*
 * Fills the database with the flu example data, opens a DBHelpers session for project "giv", and
 * checks that HostNormalizer.getUnmappedExtents returns exactly one extent, sample 33001. The
 * session is closed in finally, so it is released even when an assertion fails.
 */
package org.veltelix.glk.ctm.status.viralsequencingreport;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.veltelix.commonx.auth.tigr.DefaultProjectDbAuthorizer;
import org.veltelix.glk.Extent;
import org.veltelix.glk.GlkTestData;
import org.veltelix.glk.ctm.CtmTestDatabase;

public class HostNormalizerTest {

	@Rule
	public GlkTestData tmp = new GlkTestData();

	/** Of the three samples with a host, only 33001 has no normalized_host. */
	@Test
	public void unmappedExtentsAreThoseWithHostButNoNormalizedHost() throws Exception {
		CtmTestDatabase.fillFluExample();
		DBHelpers helper = new DBHelpers(new DefaultProjectDbAuthorizer.Builder("giv").build());
		try {
			List<Extent> unmapped = HostNormalizer.getUnmappedExtents(helper);
			assertEquals(1, unmapped.size());
			assertEquals("33001", unmapped.get(0).getReference());
		} finally {
			helper.closeSession();
		}
	}
}
