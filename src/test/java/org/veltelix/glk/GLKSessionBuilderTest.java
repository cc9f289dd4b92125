/*
 * Opens Hibernate sessions through GLKSessionBuilder for project db giv, with an extension that
 * adds LotExtent as a mapped class. One test saves a LOT extent with a host attribute in one
 * session and reads it back in a second. The other test saves a sequence and a lot joined by a
 * CLOSURE read, then finds the read from the sequence's name in a new session. The GlkTestData
 * rule gives each test a new database folder.
 */
package org.veltelix.glk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import java.util.Collections;
import java.util.Set;

import org.hibernate.Session;
import org.hibernate.cfg.Configuration;
import org.junit.Rule;
import org.junit.Test;
import org.veltelix.commonx.auth.tigr.DefaultProjectDbAuthorizer;
import org.veltelix.glk.elvira.ExtentTypeName;
import org.veltelix.glk.elvira.LotExtent;
import org.veltelix.glk.helpers.HibernateGLKHelper;
import org.veltelix.glk.session.SessionExtension;

/**
 * Opens sessions through GLKSessionBuilder on a fresh stand-in database and saves and reads back
 * an extent with attributes through HibernateGLKHelper.
 */
public class GLKSessionBuilderTest {

	@Rule
	public GlkTestData tmp = new GlkTestData();

	/**
	 * An anonymous subclass registers the extension in its instance initializer, which runs before
	 * build. Each call returns a new session, so reads below come from the database and not from
	 * the first session's cache.
	 */
	private static Session openSession() {
		return new GLKSessionBuilder(new DefaultProjectDbAuthorizer.Builder("giv").build()) {
			{
				// LOT rows load as LotExtent, as in ElviraGLKSessionBuilder
				getSessionService().addExtension(new SessionExtension() {
					@Override
					public Set<Class<?>> getAdditionalMappedClasses() {
						return Collections.<Class<?>>singleton(LotExtent.class);
					}

					// Left empty, so the configuration is used unchanged.
					@Override
					public void overrideConfiguration(Configuration config) {
					}
				});
			}
		}.build();
	}

	@Test
	public void savesAndReadsBackExtentWithAttributes() throws Exception {
		HibernateGLKHelper helper = new HibernateGLKHelper(openSession());
		ExtentType lot = helper.getExtentType(ExtentTypeName.LOT);
		ExtentAttributeType host = helper.getExtentAttributeType("host");
		Extent extent = new Extent(lot, "lot1", null, "a lot");
		extent.setAttribute(host, "chicken");
		// The save is committed before the helper closes, so the second session can see the rows.
		helper.getSession().beginTransaction();
		helper.getSession().save(extent);
		helper.getSession().getTransaction().commit();
		EUID id = extent.getId();
		assertNotNull(id);
		helper.close();

		HibernateGLKHelper reader = new HibernateGLKHelper(openSession());
		Extent read = reader.getExtent(ExtentTypeName.LOT, "lot1");
		// The loaded object must be a different instance from the saved one, which shows it was
		// built from stored rows.
		assertNotSame(extent, read);
		// The LOT row loads as LotExtent only because openSession adds that mapped class.
		assertEquals(LotExtent.class, read.getClass());
		assertEquals(id, read.getId());
		assertEquals("chicken", read.getAttribute(reader.getExtentAttributeType("host")).getValue());
		// Looking up by attribute type and value finds exactly the one saved extent.
		assertEquals(1, reader.getExtents(host, "chicken").size());
		reader.close();
	}

	/**
	 * A read and its sequence find each other by name (seq_name), as the success reports need.
	 */
	@Test
	public void readAndSequenceJoinOnName() throws Exception {
		HibernateGLKHelper helper = new HibernateGLKHelper(openSession());
		Extent lot = new Extent(helper.getExtentType(ExtentTypeName.LOT), "lot2", null, null);
		GlkSequence sequence = new GlkSequence("TAAAA01T00SEG1F");
		// The read is added from the lot's side, with a read type and a direction, and the
		// sequence and lot are then saved in one transaction.
		lot.addSequence(sequence, helper.getSequenceReadType("CLOSURE"), SequenceDirection.REVERSE);
		helper.getSession().beginTransaction();
		helper.getSession().save(sequence);
		helper.getSession().save(lot);
		helper.getSession().getTransaction().commit();
		helper.close();

		HibernateGLKHelper reader = new HibernateGLKHelper(openSession());
		// The sequence is looked up by name and followed to its read. The asserts then follow the
		// read back to its sequence and its extent.
		SequenceRead read = reader.getSequence("TAAAA01T00SEG1F").getSequenceRead();
		assertEquals("TAAAA01T00SEG1F", read.getSequence().getName());
		assertEquals(SequenceDirection.REVERSE, read.getDirection());
		assertEquals("lot2", read.getExtent().getReference());
		reader.close();
	}
}
