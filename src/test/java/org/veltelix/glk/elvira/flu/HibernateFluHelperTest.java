package org.veltelix.glk.elvira.flu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.veltelix.commonx.auth.tigr.DefaultProjectDbAuthorizer;
import org.veltelix.glk.Extent;
import org.veltelix.glk.GlkTestData;
import org.veltelix.glk.ctm.CtmTestDatabase;
import org.veltelix.glk.elvira.CollectionExtent;
import org.veltelix.glk.elvira.ElviraGLKSessionBuilder;
import org.veltelix.glk.elvira.ExtentTypeName;
import org.veltelix.glk.elvira.SampleExtent;
import org.veltelix.glk.elvira.filter.SampleFilter;
import org.veltelix.glk.helpers.HibernateGLKHelper;

/**
 * Root, collections A and B, a lot in each, samples SA (segments SA_HA and SA_NA, named by their
 * segment_name attributes HA and NA) and SB.
 */
public class HibernateFluHelperTest {

	@Rule
	public GlkTestData tmp = new GlkTestData();

	@Test
	public void findsCollectionsSegmentsAndSamplesOfCollections() throws Exception {
		// Builds a small extent tree directly in the database, then checks HibernateFluHelper's
		// lookups through a Hibernate session for project "giv". It checks the list of all
		// collections, finding a sample's segment by segment name, and finding the samples that a
		// SampleFilter includes or excludes by collection. References are compared as sorted
		// strings, so the order of the returned sets does not matter.
		CtmTestDatabase db = CtmTestDatabase.open();
		// Arguments are type, id, parent id and reference. Each sample sits under a lot, two
		// levels below its collection.
		db.extent("GENOME", 1, null, "root");
		db.extent("COLLECTION", 10, 1L, "A");
		db.extent("COLLECTION", 20, 1L, "B");
		db.extent("LOT", 11, 10L, "A-1");
		db.extent("LOT", 21, 20L, "B-1");
		db.extent("SAMPLE", 12, 11L, "SA");
		db.extent("SAMPLE", 22, 21L, "SB");
		db.extent("SEGMENT", 13, 12L, "SA_HA");
		db.extent("SEGMENT", 14, 12L, "SA_NA");
		db.attributes(13, "segment_name", "HA");
		db.attributes(14, "segment_name", "NA");
		db.close();

		HibernateGLKHelper glkHelper = new HibernateGLKHelper(
				new ElviraGLKSessionBuilder(new DefaultProjectDbAuthorizer.Builder("giv").build()).build());
		try {
			HibernateFluHelper helper = new HibernateFluHelper(glkHelper);
			Set<CollectionExtent> collections = helper.getAllCollections();
			assertEquals("[A, B]", references(collections).toString());

			SampleExtent sample = (SampleExtent) glkHelper.getExtent(ExtentTypeName.SAMPLE, "SA");
			assertEquals("SA_NA", helper.getSegmentFrom(sample, "NA").getReference());
			// No segment of SA has segment_name MP, so the lookup returns null instead of
			// throwing.
			assertNull(helper.getSegmentFrom(sample, "MP"));

			SampleFilter included = new SampleFilter();
			SampleFilter excluded = new SampleFilter();
			// The same collection A goes into one filter as included and into the other as
			// excluded.
			for (CollectionExtent collection : collections) {
				if (collection.getReference().equals("A")) {
					included.addIncludedCollection(collection);
					excluded.addExcludedCollection(collection);
				}
			}
			assertEquals("[SA]", references(helper.getSamples(included)).toString());
			// Excluding A leaves only SB, so the helper must look through the lot level to reach
			// samples.
			assertEquals("[SB]", references(helper.getSamples(excluded)).toString());
		} finally {
			glkHelper.close();
		}
	}

	/**
	 * Collects getReference() of each extent into a TreeSet, so toString lists them sorted and
	 * without duplicates.
	 */
	private static Set<String> references(Set<? extends Extent> extents) {
		Set<String> references = new TreeSet<String>();
		for (Extent extent : extents) {
			references.add(extent.getReference());
		}
		return references;
	}
}
